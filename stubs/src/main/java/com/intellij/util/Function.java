/* Stand-in for the IDE host: a function from P to R. */
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Result fun(Param param);
}
