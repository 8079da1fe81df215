/* Stand-in for the IDE host: the dialog of a refactoring. OK checks canRun() and then runs doAction(), which
   hands a processor to invokeRefactoring(); no dialog is shown (OK is pressed at once). */
package com.intellij.refactoring.ui;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.refactoring.BaseRefactoringProcessor;
import org.jetbrains.annotations.NotNull;

public abstract class RefactoringDialog extends DialogWrapper {
  protected final @NotNull Project myProject;

  protected RefactoringDialog(@NotNull Project project, boolean canBeParent) {
    super(project, canBeParent);
    myProject = project;
  }

  protected abstract void doAction();

  /** Throws when the refactoring cannot run with the dialog's values. */
  protected void canRun() throws ConfigurationException { }

  public boolean isPreviewUsages() { return false; }

  @Override
  protected void doOKAction() {
    if (!isOKActionEnabled()) return;
    try {
      canRun();
    }
    catch (ConfigurationException e) {
      setErrorText(e.getMessage());
      System.out.println("[dialog] " + getTitle() + ": " + e.getMessage());
      doCancelAction();
      return;
    }
    applyFields();
    doAction();
    close(OK_EXIT_CODE);
  }

  protected final void invokeRefactoring(@NotNull BaseRefactoringProcessor processor) {
    processor.setPreviewUsages(isPreviewUsages());
    processor.run();
    close(OK_EXIT_CODE);
  }
}
