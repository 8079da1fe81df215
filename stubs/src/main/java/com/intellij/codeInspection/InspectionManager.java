// Stand-in for the IDE host: makes problem descriptors for a project.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InspectionManager {
  private final Project myProject;

  public InspectionManager(@NotNull Project project) {
    myProject = project;
  }

  /**
   * Returns a new manager on every call, whereas the host hands out the project's single service
   * instance.
   */
  public static @NotNull InspectionManager getInstance(@NotNull Project project) {
    return new InspectionManager(project);
  }

  public @NotNull Project getProject() { return myProject; }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement psiElement, @NotNull String descriptionTemplate,
                                                            @Nullable LocalQuickFix fix, @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly) {
    return new ProblemDescriptorBase(psiElement, psiElement, descriptionTemplate, fix == null ? null : new LocalQuickFix[]{fix},
                                     highlightType, null, onTheFly);
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement psiElement, @NotNull String descriptionTemplate,
                                                            boolean onTheFly, LocalQuickFix @Nullable [] fixes,
                                                            @NotNull ProblemHighlightType highlightType) {
    return new ProblemDescriptorBase(psiElement, psiElement, descriptionTemplate, fixes, highlightType, null, onTheFly);
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement psiElement, @Nullable TextRange rangeInElement,
                                                            @NotNull String descriptionTemplate, @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly, LocalQuickFix @Nullable ... fixes) {
    return new ProblemDescriptorBase(psiElement, psiElement, descriptionTemplate, fixes, highlightType, rangeInElement, onTheFly);
  }
}
