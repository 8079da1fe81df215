/* Stand-in for the IDE host: a with statement ({{ with ... }}). */
package com.goide.template.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTemplateWithStatement extends GoTemplateStatement {
  @Nullable GoTemplatePipeline getPipeline();

  @Nullable GoTemplateVarDeclaration getVarDeclaration();
}
