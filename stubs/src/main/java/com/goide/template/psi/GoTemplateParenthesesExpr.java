/* Stand-in for the IDE host: a pipeline in parentheses. */
package com.goide.template.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTemplateParenthesesExpr extends GoTemplateExpression {
  @Nullable GoTemplatePipeline getPipeline();
}
