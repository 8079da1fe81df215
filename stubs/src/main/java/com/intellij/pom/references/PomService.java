/* Stand-in for the IDE host: turns reference targets into PSI elements (a PSI target stays itself). */
package com.intellij.pom.references;

import com.intellij.openapi.project.Project;
import com.intellij.pom.PomTarget;
import com.intellij.pom.PsiDeclaredTarget;
import com.intellij.pom.impl.PomTargetPsiElementImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;

public final class PomService {
  private PomService() { }

  public static @NotNull PsiElement convertToPsi(@NotNull Project project, @NotNull PomTarget target) {
    if (target instanceof PsiElement) return (PsiElement)target;
    if (target instanceof PsiDeclaredTarget) return ((PsiDeclaredTarget)target).getNavigationElement();
    return new PomTargetPsiElementImpl(project, target);
  }

  public static @NotNull PsiElement convertToPsi(@NotNull PsiManager manager, @NotNull PomTarget target) {
    return convertToPsi(manager.getProject(), target);
  }
}
