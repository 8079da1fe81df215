/* Stand-in for the IDE host: prints "Process finished with exit code N" when a process ends. */
package com.intellij.execution.process;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class ProcessTerminatedListener implements ProcessListener {
  private static final String EXIT_CODE_ENTRY = "$EXIT_CODE$";
  private final String message;

  private ProcessTerminatedListener(String message) { this.message = message; }

  public static void attach(@NotNull ProcessHandler handler) { attach(handler, null); }

  public static void attach(@NotNull ProcessHandler handler, Project project) {
    attach(handler, project, "\nProcess finished with exit code " + EXIT_CODE_ENTRY + "\n");
  }

  /**
   * The project is ignored here; the IDE also shows the finish message in that project's status
   * bar.
   */
  public static void attach(@NotNull ProcessHandler handler, Project project, @NotNull String message) {
    handler.addProcessListener(new ProcessTerminatedListener(message));
  }

  @Override
  public void processTerminated(@NotNull ProcessEvent event) {
    ProcessHandler handler = event.getProcessHandler();
    handler.removeProcessListener(this);
    handler.notifyTextAvailable(message.replace(EXIT_CODE_ENTRY, String.valueOf(event.getExitCode())), ProcessOutputType.SYSTEM);
  }
}
