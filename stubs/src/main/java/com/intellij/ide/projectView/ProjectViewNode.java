/* Stand-in for the IDE host: a node of the project view, with its view settings and file. */
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class ProjectViewNode<Value> extends AbstractTreeNode<Value> {
  private final ViewSettings mySettings;

  protected ProjectViewNode(Project project, @NotNull Value value, ViewSettings viewSettings) {
    super(project, value);
    mySettings = viewSettings;
  }

  /** Whether [file] is this node's file or under it. */
  public abstract boolean contains(@NotNull VirtualFile file);

  public final ViewSettings getSettings() { return mySettings; }
}
