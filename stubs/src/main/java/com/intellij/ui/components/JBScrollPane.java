/* Stand-in for the IDE host: a scroll pane. */
package com.intellij.ui.components;

import javax.swing.JScrollPane;
import java.awt.Component;

/**
 * This is a plain JScrollPane, while the IDE's pane makes its own scroll bars.
 */
public class JBScrollPane extends JScrollPane {
  public JBScrollPane() { }

  public JBScrollPane(Component view) { super(view); }

  public JBScrollPane(int vsbPolicy, int hsbPolicy) { super(vsbPolicy, hsbPolicy); }

  public JBScrollPane(Component view, int vsbPolicy, int hsbPolicy) { super(view, vsbPolicy, hsbPolicy); }
}
