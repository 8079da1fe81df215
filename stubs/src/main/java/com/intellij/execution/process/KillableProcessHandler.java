/* Stand-in for the IDE host: a process handler that can also kill its process at once. */
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class KillableProcessHandler extends OSProcessHandler {
  private boolean softly = true;

  public KillableProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException { super(commandLine); }

  public KillableProcessHandler(@NotNull Process process, @Nullable String commandLine) { super(process, commandLine); }

  public KillableProcessHandler(@NotNull Process process, @Nullable String commandLine, @NotNull Charset charset) { super(process, commandLine, charset); }

  public void killProcess() {
    myProcess.descendants().forEach(ProcessHandle::destroyForcibly);
    myProcess.destroyForcibly();
  }

  @Override
  protected void destroyProcessImpl() {
    if (softly) super.destroyProcessImpl();
    else killProcess();
  }
}
