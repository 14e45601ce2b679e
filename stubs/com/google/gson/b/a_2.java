// Stand-in for the bundled gson copy's missing $Gson$Types (obfuscated name a_2): hands on to the
// real gson 2.8.5's com.google.gson.internal.$Gson$Types.
package com.google.gson.b;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public final class a_2 {

    private a_2() {
    }

    /** canonicalize(type) */
    public static Type a(Type type) {
        return $Gson$Types.canonicalize(type);
    }

    /** getRawType(type) */
    public static Class<?> b(Type type) {
        return $Gson$Types.getRawType(type);
    }

    /** equals(a, b) */
    public static boolean a(Type a, Type b) {
        return $Gson$Types.equals(a, b);
    }

    /** typeToString(type) */
    public static String c(Type type) {
        return $Gson$Types.typeToString(type);
    }
}
