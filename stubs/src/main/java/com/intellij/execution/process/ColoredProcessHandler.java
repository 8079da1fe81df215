/* Stand-in for the IDE host: a process handler whose output may carry ANSI colours. */
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;

public class ColoredProcessHandler extends KillableProcessHandler {
  public ColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException { super(commandLine); }
}
