/* Stand-in for the IDE host: a JPanel with a BorderLayout and chainable adders. */
package com.intellij.util.ui.components;

import com.intellij.ui.components.JBPanel;
import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Component;

public class BorderLayoutPanel extends JBPanel<BorderLayoutPanel> {
  public BorderLayoutPanel() { this(0, 0); }

  public BorderLayoutPanel(int hgap, int vgap) { super(new BorderLayout(hgap, vgap)); }

  public @NotNull BorderLayoutPanel addToCenter(@NotNull Component comp) {
    add(comp, BorderLayout.CENTER);
    return this;
  }
}
