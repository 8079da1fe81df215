/* Stand-in for the IDE host: small Swing helpers and look-and-feel values. */
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;

public class UIUtil {
  public static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

  public enum FontSize { NORMAL, SMALL, MINI }

  public enum ComponentStyle { LARGE, REGULAR, SMALL, MINI }

  public static @NotNull String getCssFontDeclaration(@NotNull Font font, @Nullable Color fgColor, @Nullable Color linkColor, @Nullable String liImg) {
    StringBuilder builder = new StringBuilder("<style>body, div, td, p {font-family:").append(font.getFamily()).append("; font-size:").append(font.getSize()).append("pt;");
    if (fgColor != null) builder.append(" color:#").append(String.format("%06x", fgColor.getRGB() & 0xFFFFFF)).append(';');
    builder.append("}");
    if (linkColor != null) builder.append(" a {color:#").append(String.format("%06x", linkColor.getRGB() & 0xFFFFFF)).append(";}");
    return builder.append("</style>").toString();
  }

  public static void addBorder(@NotNull JComponent component, @Nullable Border border) {
    if (border == null) return;
    Border current = component.getBorder();
    component.setBorder(current == null ? border : javax.swing.BorderFactory.createCompoundBorder(border, current));
  }

  public static @NotNull Font getLabelFont() { return StartupUiUtil.getLabelFont(); }

  /**
   * The size is ignored and the normal label font is returned, whereas the real method gives a
   * smaller font for SMALL and MINI.
   */
  public static @NotNull Font getLabelFont(@NotNull FontSize size) { return getLabelFont(); }

  public static @NotNull Color getInactiveTextColor() { return NamedColorUtil.getInactiveTextColor(); }

  /**
   * The focused flag is ignored, so focused and unfocused lists get the same colour; the real
   * method gives a different colour for unfocused lists.
   */
  public static @NotNull Color getListSelectionBackground(boolean focused) { return color("List.selectionBackground", Color.BLUE); }

  public static @NotNull Color getListSelectionForeground(boolean focused) { return color("List.selectionForeground", Color.WHITE); }

  public static @Nullable Window getWindow(@Nullable Component component) {
    return component == null ? null : component instanceof Window w ? w : SwingUtilities.getWindowAncestor(component);
  }

  @SuppressWarnings("unchecked")
  public static <T> @Nullable T getParentOfType(@NotNull Class<? extends T> cls, @Nullable Component component) {
    for (Component c = component; c != null; c = c.getParent()) if (cls.isInstance(c)) return (T)c;
    return null;
  }

  public static <T extends Component> @Nullable T findComponentOfType(@Nullable JComponent parent, @NotNull Class<T> cls) {
    if (parent == null) return null;
    if (cls.isInstance(parent)) return cls.cast(parent);
    for (Component child : parent.getComponents()) {
      if (child instanceof JComponent jc) {
        T found = findComponentOfType(jc, cls);
        if (found != null) return found;
      }
    }
    return null;
  }

  public static void setEnabled(@NotNull Component component, boolean enabled, boolean recursively) {
    component.setEnabled(enabled);
    if (recursively && component instanceof Container container) {
      for (Component child : container.getComponents()) setEnabled(child, enabled, true);
    }
  }

  public static void invokeAndWaitIfNeeded(@NotNull Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else {
      try {
        SwingUtilities.invokeAndWait(runnable);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  static Color color(String key, Color fallback) {
    Color color = UIManager.getColor(key);
    return color == null ? fallback : color;
  }
}
