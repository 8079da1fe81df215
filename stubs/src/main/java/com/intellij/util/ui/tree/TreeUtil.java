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

  public static void collapseAll(@NotNull JTree tree, int keepSelectionLevel) {
    for (int row = tree.getRowCount() - 1; row > 0; row--) tree.collapseRow(row);
  }

  public static void expand(@NotNull JTree tree, int levels) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      TreePath path = tree.getPathForRow(row);
      if (path != null && path.getPathCount() <= levels) tree.expandRow(row);
    }
  }

  public static @NotNull TreePath getPathFromRoot(@NotNull TreeNode node) {
    List<TreeNode> nodes = new ArrayList<>();
    for (TreeNode n = node; n != null; n = n.getParent()) nodes.add(0, n);
    return new TreePath(nodes.toArray());
  }

  /** Walks the nodes under [root] (itself included). */
  public static @NotNull JBTreeTraverser<TreeNode> treeNodeTraverser(@Nullable TreeNode root) {
    return new JBTreeTraverser<>(root, node -> {
      List<TreeNode> children = new ArrayList<>();
      for (int i = 0; i < node.getChildCount(); i++) children.add(node.getChildAt(i));
      return children;
    });
  }

  /** The nodes under [root] (itself included) in post order: children before their parent. */
  public static @NotNull List<TreeNode> listPostOrder(@NotNull TreeNode root) {
    List<TreeNode> result = new ArrayList<>();
    collect(root, result);
    return result;
  }

  private static void collect(TreeNode node, List<TreeNode> result) {
    for (int i = 0; i < node.getChildCount(); i++) collect(node.getChildAt(i), result);
    result.add(node);
  }
}
