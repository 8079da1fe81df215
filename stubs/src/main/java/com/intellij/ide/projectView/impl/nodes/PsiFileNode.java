/* Stand-in for the IDE host: the project view node of a file. */
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

public class PsiFileNode extends BasePsiNode<PsiFile> {
  public PsiFileNode(Project project, @NotNull PsiFile value, ViewSettings viewSettings) { super(project, value, viewSettings); }

  /**
   * A file here never has children, even an archive; the IDE's file node lists a jar's contents.
   */
  @Override
  protected Collection<AbstractTreeNode<?>> getChildrenImpl() { return List.of(); }

  @Override
  protected void updateImpl(@NotNull PresentationData data) { data.setPresentableText(getValue().getName()); }
}
