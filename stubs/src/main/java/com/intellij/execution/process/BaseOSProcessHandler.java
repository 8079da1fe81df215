/* Stand-in for the IDE host: a handler of a real java.lang.Process. After startNotify, two threads read
   stdout and stderr and hand them to the listeners line by line (a last piece without a line end,
   such as a prompt, is handed over once nothing more is waiting); when both streams end and the
   process has exited, the listeners get processTerminated with the exit code. */
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public class BaseOSProcessHandler extends ProcessHandler {
  protected final Process myProcess;
  protected final String myCommandLine;
  protected final Charset myCharset;
  private volatile boolean hasPty;
  private volatile boolean detached;

  public BaseOSProcessHandler(@NotNull Process process, @Nullable String commandLine, @Nullable Charset charset) {
    myProcess = process;
    myCommandLine = commandLine == null ? "" : commandLine;
    myCharset = charset == null ? Charset.defaultCharset() : charset;
  }

  public @NotNull Process getProcess() { return myProcess; }
  public @NotNull String getCommandLine() { return myCommandLine; }
  public @Nullable Charset getCharset() { return myCharset; }
  public void setHasPty(boolean hasPty) { this.hasPty = hasPty; }
  public boolean hasPty() { return hasPty; }

  @Override
  public void startNotify() {
    if (isStartNotified()) return;
    super.startNotify();
    Thread out = reader(myProcess.getInputStream(), ProcessOutputType.STDOUT, "stdout");
    Thread err = reader(myProcess.getErrorStream(), ProcessOutputType.STDERR, "stderr");
    Thread waiter = new Thread(() -> {
      int code;
      try {
        code = myProcess.waitFor();
        out.join();
        err.join();
      }
      catch (InterruptedException e) {
        return;
      }
      if (!detached) notifyProcessTerminated(code);
    }, "process waiter: " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread reader(InputStream stream, Key<?> type, String name) {
    Thread thread = new Thread(() -> readStream(stream, type), "process " + name + " reader: " + myCommandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  private void readStream(InputStream stream, Key<?> type) {
    StringBuilder pending = new StringBuilder();
    char[] buffer = new char[8192];
    try (Reader reader = new InputStreamReader(stream, myCharset)) {
      int n;
      while ((n = reader.read(buffer)) >= 0) {
        pending.append(buffer, 0, n);
        int start = 0;
        for (int i = 0; i < pending.length(); i++) {
          char c = pending.charAt(i);
          if (c == '\n' || (c == '\r' && i + 1 < pending.length() && pending.charAt(i + 1) != '\n')) {
            deliver(pending.substring(start, i + 1), type);
            start = i + 1;
          }
        }
        pending.delete(0, start);
        if (pending.length() > 0 && !reader.ready() && !(pending.charAt(pending.length() - 1) == '\r')) {
          deliver(pending.toString(), type);
          pending.setLength(0);
        }
      }
    }
    catch (IOException ignored) {
      // the stream is closed when the process is killed
    }
    if (pending.length() > 0) deliver(pending.toString(), type);
  }

  private void deliver(String text, Key<?> type) {
    if (!detached) notifyTextAvailable(text, type);
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.descendants().forEach(ProcessHandle::destroy);
    myProcess.destroy();
    if (!isStartNotified()) {
      // nobody reads the streams: end the handler once the process is gone
      try {
        int code = myProcess.waitFor();
        notifyProcessTerminated(code);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  @Override
  public @Nullable OutputStream getProcessInput() { return myProcess.getOutputStream(); }

  @Override
  public String toString() { return myCommandLine; }
}
