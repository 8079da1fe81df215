/* Stand-in for the IDE host: the kind of a balloon message. */
package com.intellij.openapi.ui;

import com.intellij.icons.AllIcons;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Color;

/**
 * Backgrounds are plain AWT colours with no dark-theme variant, unlike the host's theme-aware
 * message colours.
 */
public final class MessageType {
  public static final MessageType ERROR = new MessageType("ERROR", AllIcons.General.Error, new Color(0xFFDCDC));
  public static final MessageType INFO = new MessageType("INFO", AllIcons.General.Information, new Color(0xBAEEBA));
  public static final MessageType WARNING = new MessageType("WARNING", AllIcons.General.BalloonWarning, new Color(0xF9F6E3));

  private final String name;
  private final Icon icon;
  private final Color background;

  private MessageType(String name, Icon icon, Color background) {
    this.name = name;
    this.icon = icon;
    this.background = background;
  }

  public @NotNull Icon getDefaultIcon() { return icon; }

  public @NotNull Color getPopupBackground() { return background; }

  @Override
  public String toString() { return name; }
}
