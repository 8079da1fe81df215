/* Stand-in for the IDE host: a function that always gives the same value. */
package com.intellij.util;

public class ConstantFunction<Param, Result> implements Function<Param, Result> {
  private final Result value;
  public ConstantFunction(Result value) { this.value = value; }
  @Override public Result fun(Param param) { return value; }
}
