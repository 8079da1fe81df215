/* Stand-in for the IDE host: how serious a highlighted problem is (ordered by value). */
package com.intellij.lang.annotation;

import org.jetbrains.annotations.NotNull;

public class HighlightSeverity implements Comparable<HighlightSeverity> {
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
  public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK WARNING", 200);
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

  public final @NotNull String myName;
  public final int myVal;

  public HighlightSeverity(@NotNull String name, int val) {
    myName = name;
    myVal = val;
  }

  public @NotNull String getName() { return myName; }
  /**
   * Returns the raw name here, whereas IntelliJ returns a localized display name.
   */
  public @NotNull String getDisplayName() { return myName; }

  @Override public int compareTo(@NotNull HighlightSeverity other) { return Integer.compare(myVal, other.myVal); }
  @Override public boolean equals(Object o) { return o instanceof HighlightSeverity && ((HighlightSeverity)o).myName.equals(myName); }
  @Override public int hashCode() { return myName.hashCode(); }
  @Override public String toString() { return myName; }
}
