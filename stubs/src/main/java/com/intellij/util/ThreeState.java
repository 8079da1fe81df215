/* Stand-in for the IDE host: yes, no, or not sure. */
package com.intellij.util;

public enum ThreeState {
  YES, NO, UNSURE;

  public boolean toBoolean() {
    if (this == UNSURE) throw new IllegalStateException("Must be or YES, or NO");
    return this == YES;
  }
  public ThreeState merge(ThreeState other) { return this == other ? this : UNSURE; }
}
