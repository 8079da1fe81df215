/* Stand-in for the IDE host: a JPanel with chainable setters. */
package com.intellij.ui.components;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class JBPanel<T extends JBPanel<T>> extends JPanel {
  public JBPanel() { }

  public JBPanel(LayoutManager layout) { super(layout); }

  public JBPanel(LayoutManager layout, boolean isDoubleBuffered) { super(layout, isDoubleBuffered); }
}
