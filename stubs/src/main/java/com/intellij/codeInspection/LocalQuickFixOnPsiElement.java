// Stand-in for the IDE host: a quick fix bound to a PSI element (or a range of elements).
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
  /**
   * These are plain references, not the smart pointers the host keeps, so the getters return an
   * element even after it has been removed from its file, where the host's return null.
   */
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    myStartElement = startElement;
    myEndElement = endElement;
  }

  public @Nullable PsiElement getStartElement() { return myStartElement; }

  public @Nullable PsiElement getEndElement() { return myEndElement; }

  @Override
  public @NotNull String getName() { return getText(); }

  public abstract @NotNull String getText();

  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    return true;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    if (myStartElement == null || myEndElement == null) return;
    PsiFile file = myStartElement.getContainingFile();
    if (file == null || !isAvailable(project, file, myStartElement, myEndElement)) return;
    invoke(project, file, myStartElement, myEndElement);
  }

  public abstract void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement);
}
