/* Stand-in for the IDE host: changes the children of project view nodes (extension
   com.intellij.treeStructureProvider). */
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface TreeStructureProvider {
  String EP_NAME = "com.intellij.treeStructureProvider";

  @NotNull Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent, @NotNull Collection<AbstractTreeNode<?>> children, ViewSettings settings);
}
