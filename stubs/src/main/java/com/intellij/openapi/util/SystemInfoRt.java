/* Stand-in for the IDE host: facts about the operating system. */
package com.intellij.openapi.util;

import java.util.Locale;

public class SystemInfoRt {
  public static final String OS_NAME = System.getProperty("os.name");
  public static final String OS_VERSION = System.getProperty("os.version").toLowerCase(Locale.ENGLISH);
  private static final String LOWER = OS_NAME.toLowerCase(Locale.ENGLISH);
  public static final boolean isWindows = LOWER.startsWith("windows");
  public static final boolean isMac = LOWER.startsWith("mac");
  public static final boolean isLinux = LOWER.startsWith("linux");
  public static final boolean isFreeBSD = LOWER.startsWith("freebsd");
  public static final boolean isSolaris = LOWER.startsWith("sunos");
  public static final boolean isUnix = !isWindows;
  public static final boolean isFileSystemCaseSensitive = !isWindows && !isMac;
}
