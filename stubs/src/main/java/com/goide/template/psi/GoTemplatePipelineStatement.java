/* Stand-in for the IDE host: a statement that is a pipeline ({{ .Values.x }}). */
package com.goide.template.psi;

import org.jetbrains.annotations.NotNull;

public interface GoTemplatePipelineStatement extends GoTemplateStatement {
  @NotNull GoTemplatePipeline getPipeline();
}
