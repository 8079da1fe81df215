/* Stand-in for the IDE host: look-and-feel values available from the start. */
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.UIManager;
import java.awt.Font;

public final class StartupUiUtil {
  private StartupUiUtil() { }

  public static @NotNull Font getLabelFont() {
    Font font = UIManager.getFont("Label.font");
    return font == null ? new Font(Font.DIALOG, Font.PLAIN, 13) : font;
  }
}
