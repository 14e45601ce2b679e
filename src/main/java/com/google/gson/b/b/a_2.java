package com.google.gson.b.b;

import java.lang.reflect.AccessibleObject;

/**
 * Implementation that calls setAccessible directly. It is chosen on Java
 * versions older than 9.
 */
final class a_2 extends b {
  @Override public void a(AccessibleObject object) {
    object.setAccessible(true);
  }
}
