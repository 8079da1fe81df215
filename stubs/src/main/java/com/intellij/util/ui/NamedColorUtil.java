/* Stand-in for the IDE host: named theme colours. */
package com.intellij.util.ui;

import com.intellij.ui.JBColor;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;

public final class NamedColorUtil {
  private NamedColorUtil() { }

  public static @NotNull Color getInactiveTextColor() { return UIUtil.color("Label.disabledForeground", JBColor.GRAY); }
}
