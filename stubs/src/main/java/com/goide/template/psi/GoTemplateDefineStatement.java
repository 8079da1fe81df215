/* Stand-in for the IDE host: a template definition ({{ define "name" }}). */
package com.goide.template.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTemplateDefineStatement extends GoTemplateStatement {
  @Nullable GoTemplateStringLiteral getStringLiteral();
}
