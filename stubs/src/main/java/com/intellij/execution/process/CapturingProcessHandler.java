/* Stand-in for the IDE host: runs a process to its end and collects its output. */
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class CapturingProcessHandler extends OSProcessHandler {
  private final ProcessOutput output = new ProcessOutput();

  public CapturingProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
    capture();
  }

  public CapturingProcessHandler(@NotNull Process process, @Nullable Charset charset, @Nullable String commandLine) {
    super(process, commandLine, charset);
    capture();
  }

  private void capture() {
    addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        if (outputType == ProcessOutputType.STDOUT) output.appendStdout(event.getText());
        else if (outputType == ProcessOutputType.STDERR) output.appendStderr(event.getText());
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        output.setExitCode(event.getExitCode());
      }
    });
  }

  public @NotNull ProcessOutput runProcess() { return runProcess(-1); }

  public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds) { return runProcess(timeoutInMilliseconds, true); }

  public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds, boolean destroyOnTimeout) {
    startNotify();
    if (timeoutInMilliseconds < 0) {
      waitFor();
    }
    else if (!waitFor(timeoutInMilliseconds)) {
      output.setTimeout();
      if (destroyOnTimeout) destroyProcess();
    }
    return output;
  }

  public @NotNull ProcessOutput runProcessWithProgressIndicator(@NotNull ProgressIndicator indicator) {
    return runProcessWithProgressIndicator(indicator, -1);
  }

  public @NotNull ProcessOutput runProcessWithProgressIndicator(@NotNull ProgressIndicator indicator, int timeoutInMilliseconds) {
    return runProcessWithProgressIndicator(indicator, timeoutInMilliseconds, true);
  }

  /** Runs the process; cancelling [indicator] destroys it and marks the output cancelled. */
  public @NotNull ProcessOutput runProcessWithProgressIndicator(@NotNull ProgressIndicator indicator, int timeoutInMilliseconds, boolean destroyOnTimeout) {
    startNotify();
    long deadline = timeoutInMilliseconds < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutInMilliseconds;
    while (!waitFor(50)) {
      if (indicator.isCanceled()) {
        output.setCancelled();
        destroyProcess();
        waitFor(1000);
        break;
      }
      if (System.currentTimeMillis() > deadline) {
        output.setTimeout();
        if (destroyOnTimeout) destroyProcess();
        break;
      }
    }
    return output;
  }
}
