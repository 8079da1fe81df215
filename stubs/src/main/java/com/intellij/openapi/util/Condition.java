/* Stand-in for the IDE host: a predicate. */
package com.intellij.openapi.util;

@FunctionalInterface
public interface Condition<T> {
  boolean value(T t);

  @SuppressWarnings("rawtypes") Condition TRUE = o -> true;
  @SuppressWarnings("rawtypes") Condition FALSE = o -> false;
  @SuppressWarnings("rawtypes") Condition NOT_NULL = o -> o != null;
}
