// Stand-in for the IDE host: an intention that works on the PSI element at the caret.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiElementBaseIntentionAction implements IntentionAction {
  public abstract void invoke(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement element);

  public abstract boolean isAvailable(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement element);

  @Override
  public final boolean isAvailable(@NotNull Project project, @Nullable Editor editor, PsiFile file) {
    PsiElement element = getElement(editor, file);
    return element != null && isAvailable(project, editor, element);
  }

  @Override
  public final void invoke(@NotNull Project project, @Nullable Editor editor, PsiFile file) {
    PsiElement element = getElement(editor, file);
    if (element != null) invoke(project, editor, element);
  }

  /** The element at the caret of the editor (the start of the file without an editor). */
  protected @Nullable PsiElement getElement(@Nullable Editor editor, @Nullable PsiFile file) {
    if (file == null) return null;
    int offset = editor == null ? 0 : editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    return element;
  }
}
