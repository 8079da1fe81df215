/* Stand-in for the IDE host: an event of a process handler: a piece of output or the exit code. */
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public class ProcessEvent extends EventObject {
  private final String text;
  private final int exitCode;

  public ProcessEvent(@NotNull ProcessHandler source) { this(source, null, 0); }
  public ProcessEvent(@NotNull ProcessHandler source, String text) { this(source, text, 0); }
  public ProcessEvent(@NotNull ProcessHandler source, int exitCode) { this(source, null, exitCode); }

  private ProcessEvent(ProcessHandler source, String text, int exitCode) {
    super(source);
    this.text = text;
    this.exitCode = exitCode;
  }

  public @NotNull ProcessHandler getProcessHandler() { return (ProcessHandler)getSource(); }
  public String getText() { return text; }
  public int getExitCode() { return exitCode; }
}
