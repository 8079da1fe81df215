/* Stand-in for the IDE host: a tree of CheckedTreeNode with a check box per node. Checking a node
   checks its children; unchecking a node unchecks its children and its parents. The listeners hear
   each changed node, then the model reports it changed. Nothing is drawn but the cell renderers. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CheckboxTree extends JTree {
  private final List<CheckboxTreeListener> listeners = new CopyOnWriteArrayList<>();

  public CheckboxTree(@NotNull CheckboxTreeCellRenderer cellRenderer, CheckedTreeNode root) {
    super(new DefaultTreeModel(root));
    setCellRenderer(cellRenderer);
    setRootVisible(root != null);
  }

  public void addCheckboxTreeListener(@NotNull CheckboxTreeListener listener) { listeners.add(listener); }

  /** Draws a check box and the text that [customizeRenderer] appends to [getTextRenderer]. */
  public static class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private final JCheckBox checkbox = new JCheckBox();
    private final ColoredTreeCellRenderer textRenderer = new ColoredTreeCellRenderer() {
      @Override
      public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      }
    };

    public CheckboxTreeCellRenderer() {
      super(new BorderLayout());
      add(checkbox, BorderLayout.WEST);
      add(textRenderer, BorderLayout.CENTER);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      if (value instanceof CheckedTreeNode node) {
        checkbox.setSelected(node.isChecked());
        checkbox.setEnabled(node.isEnabled());
      }
      textRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      return this;
    }

    public @NotNull ColoredTreeCellRenderer getTextRenderer() { return textRenderer; }

    public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) { }
  }
}
