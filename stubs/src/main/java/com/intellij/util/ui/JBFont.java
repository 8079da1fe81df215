/* Stand-in for the IDE host: the UI fonts (label font and its headline sizes). */
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import java.awt.Font;

public class JBFont extends FontUIResource {
  private JBFont(@NotNull Font font) { super(font); }

  public static @NotNull JBFont create(@NotNull Font font) { return font instanceof JBFont f ? f : new JBFont(font); }

  public static @NotNull JBFont label() {
    Font font = UIManager.getFont("Label.font");
    return create(font == null ? new Font(Font.DIALOG, Font.PLAIN, 13) : font);
  }

  public static @NotNull JBFont regular() { return label(); }

  public static @NotNull JBFont small() { return label().lessOn(2); }

  public static @NotNull JBFont h2() { return label().biggerOn(5); }

  public static @NotNull JBFont h3() { return label().biggerOn(3); }

  public static @NotNull JBFont h4() { return label().biggerOn(1).asBold(); }

  public @NotNull JBFont asBold() { return deriveFont(BOLD); }

  /**
   * The step is added or taken away in points as given, while the IDE's biggerOn and lessOn first
   * scale it by the UI scale factor.
   */
  public @NotNull JBFont biggerOn(float size) { return deriveFont(getSize2D() + size); }

  public @NotNull JBFont lessOn(float size) { return deriveFont(getSize2D() - size); }

  @Override
  public @NotNull JBFont deriveFont(int style) { return new JBFont(super.deriveFont(style)); }

  @Override
  public @NotNull JBFont deriveFont(float size) { return new JBFont(super.deriveFont(size)); }

  @Override
  public @NotNull JBFont deriveFont(int style, float size) { return new JBFont(super.deriveFont(style, size)); }
}
