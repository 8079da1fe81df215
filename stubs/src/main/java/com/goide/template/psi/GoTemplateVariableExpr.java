/* Stand-in for the IDE host: a variable ($x) used as an expression; its reference resolves to the variable's definition. */
package com.goide.template.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;

public interface GoTemplateVariableExpr extends GoTemplateExpression {
  @NotNull PsiElement getVariable();

  @Override
  @NotNull PsiReference getReference();
}
