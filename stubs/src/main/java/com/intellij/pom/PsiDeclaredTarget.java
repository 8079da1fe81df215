/* Stand-in for the IDE host: a reference target declared by a PSI element. */
package com.intellij.pom;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface PsiDeclaredTarget extends PomTarget {
  @NotNull PsiElement getNavigationElement();
}
