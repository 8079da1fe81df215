/* Stand-in for the IDE host: a JPanel with chainable setters. */
package com.intellij.ui.components;

import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class JBPanel<T extends JBPanel<T>> extends JPanel {
  public JBPanel() { }

  public JBPanel(LayoutManager layout) { super(layout); }

  public JBPanel(LayoutManager layout, boolean isDoubleBuffered) { super(layout, isDoubleBuffered); }

  @SuppressWarnings("unchecked")
  private T self() { return (T)this; }

  public @NotNull T withBackground(Color background) {
    setBackground(background);
    return self();
  }

  public @NotNull T withBorder(javax.swing.border.Border border) {
    setBorder(border);
    return self();
  }

  public @NotNull T withPreferredSize(int width, int height) {
    setPreferredSize(new Dimension(width, height));
    return self();
  }

  public @NotNull T withMinimumWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    return self();
  }

  public @NotNull T andTransparent() {
    setOpaque(false);
    return self();
  }

  public @NotNull T andOpaque() {
    setOpaque(true);
    return self();
  }
}
