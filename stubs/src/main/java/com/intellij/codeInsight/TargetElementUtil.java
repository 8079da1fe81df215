/* Stand-in for the IDE host: finds the reference under an editor's caret. */
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TargetElementUtil {
  public static @Nullable PsiReference findReference(@NotNull Editor editor) {
    return findReference(editor, editor.getCaretModel().getOffset());
  }

  public static @Nullable PsiReference findReference(@NotNull Editor editor, int offset) {
    Project project = editor.getProject();
    if (project == null) return null;
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    if (file == null) return null;
    PsiReference reference = file.findReferenceAt(offset);
    // At the end of an identifier the caret stands after the reference; the host looks one character back too.
    if (reference == null && offset > 0) reference = file.findReferenceAt(offset - 1);
    return reference;
  }
}
