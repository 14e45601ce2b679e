// Stand-in for the support library interface the callers name android.support.v4.a.a.c: an
// interface with no methods (ActivityMain implements it, AuthManager makes anonymous ones).
package android.support.v4.a.a;

public interface c {
}
