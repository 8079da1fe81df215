/* Stand-in for the IDE host: tree helpers. */
package com.intellij.util.ui.tree;

import com.intellij.util.containers.JBTreeTraverser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.List;

public final class TreeUtil {
  private TreeUtil() { }

  public static void expandAll(@NotNull JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
  }

  public static void expand(@NotNull JTree tree, int levels) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      TreePath path = tree.getPathForRow(row);
      if (path != null && path.getPathCount() <= levels) tree.expandRow(row);
    }
  }

  /** Walks the nodes under [root] (itself included). */
  public static @NotNull JBTreeTraverser<TreeNode> treeNodeTraverser(@Nullable TreeNode root) {
    return new JBTreeTraverser<>(root, node -> {
      List<TreeNode> children = new ArrayList<>();
      for (int i = 0; i < node.getChildCount(); i++) children.add(node.getChildAt(i));
      return children;
    });
  }

  private static void collect(TreeNode node, List<TreeNode> result) {
    for (int i = 0; i < node.getChildCount(); i++) collect(node.getChildAt(i), result);
    result.add(node);
  }
}
