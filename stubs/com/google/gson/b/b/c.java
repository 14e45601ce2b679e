// Stand-in for the bundled gson copy's missing Java 9+ reflection accessor (obfuscated name c):
// makes members accessible through the real gson 2.8.5's ReflectionAccessor.
package com.google.gson.b.b;

import com.google.gson.internal.reflect.ReflectionAccessor;

import java.lang.reflect.AccessibleObject;

final class c extends b {

    private final ReflectionAccessor accessor = ReflectionAccessor.getInstance();

    @Override
    public void a(AccessibleObject object) {
        accessor.makeAccessible(object);
    }
}
