/* Stand-in for the IDE host: the use of a template ({{ template "name" . }}). */
package com.goide.template.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTemplateTemplateStatement extends GoTemplateStatement {
  @Nullable GoTemplateStringLiteral getStringLiteral();

  @Nullable GoTemplatePipeline getPipeline();
}
