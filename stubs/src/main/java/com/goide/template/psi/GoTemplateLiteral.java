/* Stand-in for the IDE host: a literal of a Go template: a function name or a string. */
package com.goide.template.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoTemplateLiteral extends GoTemplateCompositeElement {
  @Nullable PsiElement getIdentifier();

  @Nullable GoTemplateStringLiteral getStringLiteral();
}
