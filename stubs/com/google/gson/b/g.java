// Stand-in for the bundled gson copy's missing JavaVersion (obfuscated name g): a() is the major
// Java version, from the real gson 2.8.5's com.google.gson.internal.JavaVersion.
package com.google.gson.b;

import com.google.gson.internal.JavaVersion;

public final class g {

    private g() {
    }

    public static int a() {
        return JavaVersion.getMajorJavaVersion();
    }
}
