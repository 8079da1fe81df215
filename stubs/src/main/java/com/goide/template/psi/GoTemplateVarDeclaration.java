/* Stand-in for the IDE host: a variable declaration ($x := pipeline). */
package com.goide.template.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoTemplateVarDeclaration extends GoTemplateCompositeElement {
  @Nullable GoTemplatePipeline getPipeline();

  @NotNull List<GoTemplateVarDefinition> getVarDefinitionList();
}
