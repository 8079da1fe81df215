/* Stand-in for the IDE host: a pipeline (a | b c) of a Go template. */
package com.goide.template.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface GoTemplatePipeline extends GoTemplateExpression {
  @NotNull List<GoTemplateExpression> getExpressionList();
}
