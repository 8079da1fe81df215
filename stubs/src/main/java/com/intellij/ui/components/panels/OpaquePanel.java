/* Stand-in for the IDE host: an opaque panel. */
package com.intellij.ui.components.panels;

import javax.swing.JPanel;
import java.awt.Color;
import java.awt.LayoutManager;

public class OpaquePanel extends JPanel {
  public OpaquePanel() { setOpaque(true); }

  public OpaquePanel(LayoutManager layout) {
    super(layout);
    setOpaque(true);
  }

  public OpaquePanel(Color color) {
    setOpaque(true);
    setBackground(color);
  }

  public OpaquePanel(LayoutManager layout, Color color) {
    super(layout);
    setOpaque(true);
    setBackground(color);
  }
}
