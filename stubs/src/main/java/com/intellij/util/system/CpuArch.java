/* Stand-in for the IDE host: the processor architecture. */
package com.intellij.util.system;

import java.util.Locale;

public enum CpuArch {
  X86, X86_64, ARM32, ARM64, OTHER, UNKNOWN;

  public static final CpuArch CURRENT = fromString(System.getProperty("os.arch"));

  public static CpuArch fromString(String arch) {
    if (arch == null) return UNKNOWN;
    switch (arch.toLowerCase(Locale.ROOT)) {
      case "x86_64": case "amd64": return X86_64;
      case "i386": case "x86": return X86;
      case "aarch64": case "arm64": return ARM64;
      case "arm": return ARM32;
      default: return OTHER;
    }
  }

  public static boolean isArm64() { return CURRENT == ARM64; }
}
