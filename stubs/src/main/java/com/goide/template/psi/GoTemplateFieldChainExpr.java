/* Stand-in for the IDE host: a field access (.a.b) of a Go template. */
package com.goide.template.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoTemplateFieldChainExpr extends GoTemplateExpression {
  @NotNull PsiElement getIdentifier();

  @Nullable GoTemplateExpression getQualifier();
}
