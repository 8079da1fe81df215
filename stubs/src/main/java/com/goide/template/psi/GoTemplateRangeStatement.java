/* Stand-in for the IDE host: a range statement ({{ range ... }}). */
package com.goide.template.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTemplateRangeStatement extends GoTemplateStatement {
  @Nullable GoTemplatePipeline getPipeline();
}
