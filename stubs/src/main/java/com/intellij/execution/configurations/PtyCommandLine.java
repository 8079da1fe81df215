/* Stand-in for the IDE host: a command line meant for a pseudo-terminal. No pty library is here, so
   it starts a plain process; the terminal size is passed as COLUMNS/LINES. */
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class PtyCommandLine extends GeneralCommandLine {
  private boolean consoleMode = true;
  private int initialColumns = -1;
  private int initialRows = -1;

  public PtyCommandLine() { }
  public PtyCommandLine(@NotNull List<String> command) { super(command); }
  public PtyCommandLine(@NotNull GeneralCommandLine original) {
    super(original.getCommandLineList(null));
    withEnvironment(original.getEnvironment());
    withParentEnvironmentType(original.getParentEnvironmentType());
    setWorkDirectory(original.getWorkDirectory());
    withInput(original.getInputFile());
    setCharset(original.getCharset());
    setRedirectErrorStream(original.isRedirectErrorStream());
  }

  public @NotNull PtyCommandLine withConsoleMode(boolean consoleMode) { this.consoleMode = consoleMode; return this; }
  public @NotNull PtyCommandLine withInitialColumns(int columns) { initialColumns = columns; return this; }

  @Override
  public @NotNull ProcessBuilder toProcessBuilder() {
    ProcessBuilder builder = super.toProcessBuilder();
    if (initialColumns > 0) builder.environment().putIfAbsent("COLUMNS", String.valueOf(initialColumns));
    if (initialRows > 0) builder.environment().putIfAbsent("LINES", String.valueOf(initialRows));
    return builder;
  }
}
