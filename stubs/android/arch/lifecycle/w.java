// Stand-in for the non-null check the bundled gson copy calls under the obfuscated name
// android.arch.lifecycle.w (gson's $Gson$Preconditions.checkNotNull): returns obj, or throws
// NullPointerException when it is null.
package android.arch.lifecycle;

public final class w {

    private w() {
    }

    public static <T> T a(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
