/* Stand-in for the IDE host: restarts the highlighting so that inlay hints are collected again. */
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class InlayHintsPassFactoryInternal {
  private InlayHintsPassFactoryInternal() { }

  public static void restartDaemonUpdatingHints(@NotNull Project project, @NotNull String reason) {
    DaemonCodeAnalyzer.getInstance(project).restart(reason);
  }

  public static void restartDaemonUpdatingHints(@NotNull Project project) {
    restartDaemonUpdatingHints(project, "");
  }
}
