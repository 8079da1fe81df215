/* Stand-in for the IDE host: a project view node over a PSI element. */
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public abstract class BasePsiNode<T extends PsiElement> extends ProjectViewNode<T> {
  protected BasePsiNode(Project project, @NotNull T value, ViewSettings viewSettings) { super(project, value, viewSettings); }

  protected abstract Collection<AbstractTreeNode<?>> getChildrenImpl();

  protected abstract void updateImpl(@NotNull PresentationData data);

  @Override
  public final @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() {
    // Children are asked for without checking that the element is still valid, unlike the
    // platform, which returns no children for an invalid element.
    Collection<AbstractTreeNode<?>> children = getChildrenImpl();
    if (children == null) return java.util.List.of();
    for (AbstractTreeNode<?> child : children) child.setParent(this);
    return children;
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    if (getValue() != null && getValue().isValid()) updateImpl(presentation);
  }

  @Override
  public VirtualFile getVirtualFile() {
    T value = getValue();
    return value instanceof PsiFileSystemItem item ? item.getVirtualFile() : null;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    VirtualFile own = getVirtualFile();
    return own != null && VfsUtilCore.isAncestor(own, file, false);
  }

  @Override
  public boolean canNavigate() { return true; }
}
