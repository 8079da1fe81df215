/* Stand-in for the IDE host: where an action is invoked: project, file, caret offset, selection and the element
   it was invoked on. */
package com.intellij.modcommand;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record ActionContext(@NotNull Project project, @NotNull PsiFile file, int offset, @NotNull TextRange selection,
                            @Nullable PsiElement element) {
  public static @NotNull ActionContext from(@Nullable Editor editor, @NotNull PsiFile file) {
    int offset = editor == null ? 0 : editor.getCaretModel().getOffset();
    return new ActionContext(file.getProject(), file, offset, TextRange.create(offset, offset), null);
  }

  public static @NotNull ActionContext from(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    int offset = element.getTextRange().getStartOffset();
    return new ActionContext(element.getProject(), file, offset, TextRange.create(offset, offset), element);
  }

  public @NotNull ActionContext withElement(@Nullable PsiElement element) {
    return new ActionContext(project, file, offset, selection, element);
  }

  /** The element at the caret (the one before it when the caret ends an element). */
  public @Nullable PsiElement findLeaf() {
    PsiElement leaf = file.findElementAt(offset);
    if (leaf == null && offset > 0) leaf = file.findElementAt(offset - 1);
    return leaf;
  }
}
