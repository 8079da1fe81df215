/* Stand-in for the IDE host: a structure view model with a given root node. */
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StructureViewModelBase extends TextEditorBasedStructureViewModel {
  private final StructureViewTreeElement myRoot;
  private Class<?>[] mySuitableClasses = new Class<?>[0];

  public StructureViewModelBase(@NotNull PsiFile psiFile, @Nullable Editor editor, @NotNull StructureViewTreeElement element) {
    super(editor, psiFile);
    myRoot = element;
  }

  public StructureViewModelBase(@NotNull PsiFile psiFile, @NotNull StructureViewTreeElement element) {
    this(psiFile, null, element);
  }

  @Override
  public @NotNull StructureViewTreeElement getRoot() { return myRoot; }

  public @NotNull StructureViewModelBase withSuitableClasses(@NotNull Class<?>... suitableClasses) {
    mySuitableClasses = suitableClasses;
    return this;
  }

  @Override
  protected @NotNull Class<?>[] getSuitableClasses() { return mySuitableClasses; }
}
