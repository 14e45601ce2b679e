package com.google.gson.c;

import android.arch.lifecycle.w;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {
    private Type b;

    private Class<? super T> a;

    private int c;

    /**
     * 构造了一个用于捕获实际参数化类型T的新的类型令牌。
     */
    protected a_2() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        b = com.google.gson.b.a_2.a(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        a = (Class<? super T>) com.google.gson.b.a_2.b(b);
        c = b.hashCode();
    }

    @SuppressWarnings("unchecked")
    private a_2(Type type) {
        b = com.google.gson.b.a_2.a(w.a(type));
        a = (Class<? super T>) com.google.gson.b.a_2.b(b);
        c = b.hashCode();
    }

    /**
     * Returns the raw (non-generic) type for this type.
     */
    public final Class<? super T> a() {
        return a;
    }

    /**
     * 获取代表此令牌的类型。
     */
    public final Type b() {
        return b;
    }

    @Override
    public final int hashCode() {
        return c;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof a_2<?>
                && com.google.gson.b.a_2.a(b, ((a_2<?>) o).b);
    }

    @Override
    public final String toString() {
        return com.google.gson.b.a_2.c(b);
    }

    /**
     * Gets type literal for the given {@code Type} instance.
     */
    public static a_2<?> a(Type type) {
        return new a_2<>(type);
    }

    /**
     * Gets type literal for the given {@code Class} instance.
     */
    public static <T> a_2<T> a(Class<T> type) {
        return new a_2<T>(type);
    }
}
