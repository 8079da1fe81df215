/* Stand-in for the IDE host: a mutable holder of one value. */
package com.intellij.openapi.util;

import org.jetbrains.annotations.Nullable;

public class Ref<T> {
  private T value;
  public Ref() { }
  public Ref(@Nullable T value) { this.value = value; }
  public static <T> Ref<T> create() { return new Ref<>(); }
  public static <T> Ref<T> create(@Nullable T value) { return new Ref<>(value); }
  public T get() { return value; }
  public void set(@Nullable T value) { this.value = value; }
  public boolean isNull() { return value == null; }
  @Override public String toString() { return String.valueOf(value); }
}
