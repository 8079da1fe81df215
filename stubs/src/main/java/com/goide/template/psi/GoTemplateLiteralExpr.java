/* Stand-in for the IDE host: a literal used as an expression. */
package com.goide.template.psi;

import org.jetbrains.annotations.NotNull;

public interface GoTemplateLiteralExpr extends GoTemplateExpression {
  @NotNull GoTemplateLiteral getLiteral();
}
