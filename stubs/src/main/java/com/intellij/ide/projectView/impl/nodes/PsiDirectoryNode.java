/* Stand-in for the IDE host: the project view node of a folder; its children are its subfolders, then
   its files. */
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PsiDirectoryNode extends BasePsiNode<PsiDirectory> {
  public PsiDirectoryNode(Project project, @NotNull PsiDirectory value, ViewSettings viewSettings) { super(project, value, viewSettings); }

  @Override
  protected Collection<AbstractTreeNode<?>> getChildrenImpl() {
    // Subfolders always come before files here, and no view setting is applied; the IDE's node
    // builds its children through view settings such as flattened packages.
    List<AbstractTreeNode<?>> result = new ArrayList<>();
    for (PsiDirectory directory : getValue().getSubdirectories()) result.add(new PsiDirectoryNode(getProject(), directory, getSettings()));
    for (PsiFile file : getValue().getFiles()) result.add(new PsiFileNode(getProject(), file, getSettings()));
    return result;
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) { data.setPresentableText(getValue().getName()); }
}
