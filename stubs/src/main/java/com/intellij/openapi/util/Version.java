/* Stand-in for the IDE host: a version major.minor.bugfix. */
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Version implements Comparable<Version> {
  public final int major;
  public final int minor;
  public final int bugfix;

  public Version(int major, int minor, int bugfix) {
    this.major = major;
    this.minor = minor;
    this.bugfix = bugfix;
  }

  /** Parses the leading "1", "1.2" or "1.2.3" of [version]; null when it starts with no number. */
  public static @Nullable Version parseVersion(@NotNull String version) {
    String[] parts = version.trim().split("[.\\-+ _]", -1);
    int[] numbers = new int[3];
    int found = 0;
    for (int i = 0; i < parts.length && found < 3; i++) {
      String digits = parts[i].replaceFirst("^[vV]", "").replaceAll("^(\\d+).*$", "$1");
      if (digits.isEmpty() || !Character.isDigit(digits.charAt(0))) break;
      try {
        numbers[found++] = Integer.parseInt(digits);
      }
      catch (NumberFormatException e) {
        break;
      }
      if (!parts[i].replaceFirst("^[vV]", "").equals(digits)) break;
    }
    return found == 0 ? null : new Version(numbers[0], numbers[1], numbers[2]);
  }

  public boolean is(int major) { return this.major == major; }

  public int compareTo(int major, int minor, int bugfix) {
    if (this.major != major) return Integer.compare(this.major, major);
    if (this.minor != minor) return Integer.compare(this.minor, minor);
    return Integer.compare(this.bugfix, bugfix);
  }

  @Override public int compareTo(@NotNull Version o) { return compareTo(o.major, o.minor, o.bugfix); }
  @Override public boolean equals(Object o) { return o instanceof Version && compareTo((Version)o) == 0; }
  @Override public int hashCode() { return (major * 31 + minor) * 31 + bugfix; }
  @Override public String toString() { return major + "." + minor + "." + bugfix; }
}
