// Stand-in for the IDE host: the text and fixes of a problem.
package com.intellij.codeInspection;

import org.jetbrains.annotations.NotNull;

public interface CommonProblemDescriptor {
  @NotNull String getDescriptionTemplate();

  QuickFix<?> @NotNull [] getFixes();
}
