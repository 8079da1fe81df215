// Stand-in for the IDE host: collects the problems an inspection finds in one file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final InspectionManager myManager;
  private final PsiFile myFile;
  private final boolean myOnTheFly;
  private final List<ProblemDescriptor> myProblems = new ArrayList<>();

  public ProblemsHolder(@NotNull InspectionManager manager, @NotNull PsiFile file, boolean onTheFly) {
    myManager = manager;
    myFile = file;
    myOnTheFly = onTheFly;
  }

  public void registerProblem(@NotNull PsiElement psiElement, @NotNull String descriptionTemplate, LocalQuickFix @Nullable ... fixes) {
    registerProblem(psiElement, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(@NotNull PsiElement psiElement, @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType, LocalQuickFix @Nullable ... fixes) {
    registerProblem(myManager.createProblemDescriptor(psiElement, descriptionTemplate, myOnTheFly, fixes, highlightType));
  }

  public void registerProblem(@NotNull PsiElement psiElement, @Nullable TextRange rangeInElement, @NotNull String message,
                              LocalQuickFix @Nullable ... fixes) {
    registerProblem(psiElement, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, rangeInElement, fixes);
  }

  public void registerProblem(@NotNull PsiElement psiElement, @NotNull String message, @NotNull ProblemHighlightType highlightType,
                              @Nullable TextRange rangeInElement, LocalQuickFix @Nullable ... fixes) {
    registerProblem(myManager.createProblemDescriptor(psiElement, rangeInElement, message, highlightType, myOnTheFly, fixes));
  }

  /**
   * The descriptor is added as given; the host also checks that its element lies in the holder's
   * file and redirects problems found in injected fragments.
   */
  public void registerProblem(@NotNull ProblemDescriptor problemDescriptor) {
    myProblems.add(problemDescriptor);
  }

  public @NotNull List<ProblemDescriptor> getResults() { return myProblems; }

  public @NotNull ProblemDescriptor @NotNull [] getResultsArray() { return myProblems.toArray(ProblemDescriptor.EMPTY_ARRAY); }

  public boolean hasResults() { return !myProblems.isEmpty(); }

  public @NotNull InspectionManager getManager() { return myManager; }

  public @NotNull PsiFile getFile() { return myFile; }

  public @NotNull Project getProject() { return myManager.getProject(); }

  public boolean isOnTheFly() { return myOnTheFly; }

  /** A new, empty holder for the same file (used to try a check without reporting its problems). */
  public @NotNull ProblemsHolder fork() { return new ProblemsHolder(myManager, myFile, myOnTheFly); }
}
