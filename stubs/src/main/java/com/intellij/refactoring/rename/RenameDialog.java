/* Stand-in for the IDE host: the rename dialog. Its new name is the one the data context gives
   (PsiElementRenameHandler.DEFAULT_NAME), else its name field's, answered as an input dialog is (the queued input,
   else the element's own name); showing it presses OK at once, which renames. By default the element (a named one)
   takes the new name in a write command. */
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.ui.RefactoringDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameDialog extends RefactoringDialog {
  private final PsiElement myPsiElement;
  private final PsiElement myNameSuggestionContext;
  private final Editor myEditor;
  private String myNewName;

  public RenameDialog(@NotNull Project project, @NotNull PsiElement psiElement, @Nullable PsiElement nameSuggestionContext, @Nullable Editor editor) {
    super(project, true);
    myPsiElement = psiElement;
    myNameSuggestionContext = nameSuggestionContext;
    myEditor = editor;
    setTitle("Rename");
  }

  /** Shows [dialog] with the new name from [dataContext] when it gives one. */
  public static void showRenameDialog(@Nullable DataContext dataContext, @NotNull RenameDialog dialog) {
    String name = dataContext == null ? null : PsiElementRenameHandler.DEFAULT_NAME.getData(dataContext);
    if (name != null) dialog.setNewName(name);
    dialog.show();
  }

  public @NotNull PsiElement getPsiElement() { return myPsiElement; }

  public @Nullable Editor getEditor() { return myEditor; }

  public @NotNull Project getProject() { return myProject; }

  public @NotNull String getNewName() {
    if (myNewName == null) {
      String[] suggested = getSuggestedNames();
      String typed = Messages.showInputDialog(myProject, getLabelText(), getTitle(), null, suggested.length > 0 ? suggested[0] : "", null);
      myNewName = typed != null ? typed : suggested.length > 0 ? suggested[0] : "";
    }
    return myNewName;
  }

  /** What the user types into the name field. */
  public void setNewName(@NotNull String newName) { myNewName = newName; }

  public String @NotNull [] getSuggestedNames() {
    String name = myPsiElement instanceof PsiNamedElement named ? named.getName() : null;
    return new String[]{name != null ? name : myPsiElement.getText()};
  }

  protected @Nullable String getFullName() { return getSuggestedNames()[0]; }

  protected @NotNull String getLabelText() { return "Rename " + getFullName() + " and its usages to:"; }

  public boolean isToSearchInCommentsForRename() { return false; }

  public boolean isToSearchForTextOccurrencesForRename() { return false; }

  @Override
  protected void doAction() {
    performRename(getNewName());
  }

  protected void performRename(@NotNull String newName) {
    if (myPsiElement instanceof PsiNamedElement named) {
      WriteCommandAction.runWriteCommandAction(myProject, () -> { named.setName(newName); });
    }
    close(OK_EXIT_CODE);
  }
}
