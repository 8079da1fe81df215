/* Stand-in for the IDE host: a structure view model of a file shown in an editor; the element at the caret is
   the innermost one of the suitable classes that contains the caret. */
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextEditorBasedStructureViewModel implements StructureViewModel {
  private final Editor myEditor;
  private final PsiFile myPsiFile;

  protected TextEditorBasedStructureViewModel(@Nullable Editor editor, @NotNull PsiFile psiFile) {
    myEditor = editor;
    myPsiFile = psiFile;
  }

  protected TextEditorBasedStructureViewModel(@NotNull PsiFile psiFile) { this(null, psiFile); }

  public @Nullable Editor getEditor() { return myEditor; }

  protected @NotNull PsiFile getPsiFile() { return myPsiFile; }

  protected @NotNull Class<?>[] getSuitableClasses() { return new Class<?>[0]; }

  protected boolean isSuitable(@Nullable PsiElement element) {
    if (element == null) return false;
    for (Class<?> suitable : getSuitableClasses()) {
      if (suitable.isInstance(element)) return true;
    }
    return false;
  }
}
