/* Stand-in for the IDE host: colour helpers. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;

public final class ColorUtil {
  private ColorUtil() { }

  /** The colour as six hex digits, without '#'. */
  public static @NotNull String toHex(@NotNull Color c) { return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue()); }
}
