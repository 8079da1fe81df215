/* Stand-in for the IDE host: a semantic version major.minor.patch[-pre-release]. */
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SemVer implements Comparable<SemVer> {
  private static final Pattern PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)(?:-([0-9A-Za-z.-]+))?(?:\\+[0-9A-Za-z.-]+)?$");

  private final String rawVersion;
  private final int major;
  private final int minor;
  private final int patch;
  private final String preRelease;

  public SemVer(@NotNull String rawVersion, int major, int minor, int patch) { this(rawVersion, major, minor, patch, null); }

  public SemVer(@NotNull String rawVersion, int major, int minor, int patch, @Nullable String preRelease) {
    this.rawVersion = rawVersion;
    this.major = major;
    this.minor = minor;
    this.patch = patch;
    this.preRelease = preRelease;
  }

  public static @Nullable SemVer parseFromText(@Nullable String text) {
    if (text == null) return null;
    Matcher m = PATTERN.matcher(text.trim());
    if (!m.matches()) return null;
    try {
      return new SemVer(text.trim(), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), m.group(4));
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  public boolean isGreaterOrEqualThan(int major, int minor, int patch) { return compareTo(new SemVer("", major, minor, patch)) >= 0; }
  public boolean isGreaterOrEqualThan(@NotNull SemVer other) { return compareTo(other) >= 0; }

  @Override
  public int compareTo(@NotNull SemVer o) {
    if (major != o.major) return Integer.compare(major, o.major);
    if (minor != o.minor) return Integer.compare(minor, o.minor);
    if (patch != o.patch) return Integer.compare(patch, o.patch);
    if (preRelease == null) return o.preRelease == null ? 0 : 1;
    if (o.preRelease == null) return -1;
    return comparePreRelease(preRelease, o.preRelease);
  }

  private static int comparePreRelease(String a, String b) {
    String[] pa = a.split("\\.");
    String[] pb = b.split("\\.");
    for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
      boolean na = pa[i].matches("\\d+");
      boolean nb = pb[i].matches("\\d+");
      int c;
      if (na && nb) c = Long.compare(Long.parseLong(pa[i]), Long.parseLong(pb[i]));
      else if (na) c = -1;
      else if (nb) c = 1;
      else c = pa[i].compareTo(pb[i]);
      if (c != 0) return c;
    }
    return Integer.compare(pa.length, pb.length);
  }

  @Override public boolean equals(Object o) { return o instanceof SemVer && compareTo((SemVer)o) == 0; }
  @Override public int hashCode() { return Objects.hash(major, minor, patch, preRelease); }
  @Override public String toString() { return rawVersion; }
}
