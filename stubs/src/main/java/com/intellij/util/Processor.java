/* Stand-in for the IDE host: handles one item; false stops the iteration. */
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
