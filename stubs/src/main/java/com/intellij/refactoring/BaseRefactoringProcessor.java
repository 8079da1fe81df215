/* Stand-in for the IDE host: a refactoring in steps: find the usages, then change the code in one write command.
   There is no preview: run() finds and performs at once, as if the preview were accepted. */
package com.intellij.refactoring;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import org.jetbrains.annotations.NotNull;

public abstract class BaseRefactoringProcessor implements Runnable {
  protected final @NotNull Project myProject;
  private boolean myPreviewUsages;

  protected BaseRefactoringProcessor(@NotNull Project project) {
    myProject = project;
  }

  protected abstract @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages);

  protected abstract UsageInfo @NotNull [] findUsages();

  protected abstract void performRefactoring(UsageInfo @NotNull [] usages);

  protected abstract @NotNull String getCommandName();

  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) { return true; }

  public void setPreviewUsages(boolean isPreview) { myPreviewUsages = isPreview; }

  public boolean isPreviewUsages() { return myPreviewUsages; }

  @Override
  public final void run() {
    UsageInfo[] found = findUsages();
    Ref<UsageInfo[]> refUsages = new Ref<>(found);
    if (!preprocessUsages(refUsages)) return;
    UsageInfo[] usages = refUsages.get();
    createUsageViewDescriptor(usages);
    WriteCommandAction.runWriteCommandAction(myProject, getCommandName(), null, () -> performRefactoring(usages));
    performPsiSpoilingRefactoring();
  }

  protected void performPsiSpoilingRefactoring() { }
}
