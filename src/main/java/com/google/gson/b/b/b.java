package com.google.gson.b.b;

import com.google.gson.b.g;

import java.lang.reflect.AccessibleObject;

/**
 * Use this class to make fields, methods, and constructors accessible.
 */
public abstract class b {
  private static final b a;

  static {
    if (g.a() < 9) {
      a = new a_2();
    } else {
      a = new c();
    }
  }

  public static b a() {
    return a;
  }

  /**
   * Make an object field, constructor or method accessible.
   */
  public abstract void a(AccessibleObject object);
}
