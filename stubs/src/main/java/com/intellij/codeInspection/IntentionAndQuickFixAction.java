// Stand-in for the IDE host: an action that is both a quick fix and an intention.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IntentionAndQuickFixAction implements LocalQuickFix, IntentionAction {
  @Override
  public abstract @NotNull String getName();

  @Override
  public abstract @NotNull String getFamilyName();

  public abstract void applyFix(@NotNull Project project, PsiFile file, @Nullable Editor editor);

  @Override
  public @NotNull String getText() { return getName(); }

  @Override
  public final void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // A descriptor with no element passes a null file here in this stub, whereas the IntelliJ
    // Platform class calls getContainingFile on the element directly.
    applyFix(project, element == null ? null : element.getContainingFile(), null);
  }

  @Override
  public final void invoke(@NotNull Project project, @Nullable Editor editor, PsiFile file) {
    applyFix(project, file, editor);
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @Nullable Editor editor, PsiFile file) { return true; }

  @Override
  public boolean startInWriteAction() { return true; }
}
