/* Stand-in for the IDE host: what a finished process wrote and how it ended. */
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public class ProcessOutput {
  private final StringBuilder stdout = new StringBuilder();
  private final StringBuilder stderr = new StringBuilder();
  private Integer exitCode;
  private boolean timeout;
  private boolean cancelled;

  public ProcessOutput() { }

  public ProcessOutput(int exitCode) { this.exitCode = exitCode; }

  public ProcessOutput(@NotNull String stdout, @NotNull String stderr, int exitCode, boolean timeout, boolean cancelled) {
    this.stdout.append(stdout);
    this.stderr.append(stderr);
    this.exitCode = exitCode;
    this.timeout = timeout;
    this.cancelled = cancelled;
  }

  public synchronized void appendStdout(String text) { stdout.append(text); }
  public synchronized void appendStderr(String text) { stderr.append(text); }

  public synchronized @NotNull String getStdout() { return stdout.toString(); }
  public synchronized @NotNull String getStderr() { return stderr.toString(); }

  public int getExitCode() { return exitCode == null ? -1 : exitCode; }
  public void setExitCode(int exitCode) { this.exitCode = exitCode; }
  public boolean isExitCodeSet() { return exitCode != null; }
  /**
   * This stub has no getter for the timeout flag, unlike the IDE class, whose isTimeout reports
   * it; here only toString shows it.
   */
  public void setTimeout() { timeout = true; }
  public boolean isCancelled() { return cancelled; }
  public void setCancelled() { cancelled = true; }

  @Override
  public String toString() {
    return "{exitCode=" + exitCode + ", timeout=" + timeout + ", cancelled=" + cancelled + ", stdout=" + getStdout() + ", stderr=" + getStderr() + "}";
  }
}
