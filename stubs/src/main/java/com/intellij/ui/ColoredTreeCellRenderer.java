/* Stand-in for the IDE host: a tree cell renderer that fills a SimpleColoredComponent per cell. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

public abstract class ColoredTreeCellRenderer extends SimpleColoredComponent implements TreeCellRenderer {
  protected boolean mySelected;
  protected boolean myFocused;
  protected JTree myTree;

  /**
   * Only the per-cell state is stored and the text cleared here; the IDE class also sets the font,
   * colours and selection look from the tree before customizeCellRenderer runs.
   */
  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    myTree = tree;
    mySelected = selected;
    myFocused = hasFocus;
    clear();
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }

  public abstract void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus);
}
