/* Stand-in for the IDE host: controls a running process and tells its listeners about its start,
   its output and its end. */
package com.intellij.execution.process;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch terminated = new CountDownLatch(1);
  private final Object stateLock = new Object();
  private volatile boolean startNotified;
  private volatile boolean terminating;
  private volatile boolean isTerminated;
  private volatile Integer exitCode;

  protected abstract void destroyProcessImpl();
  public abstract @Nullable OutputStream getProcessInput();

  /** Tells the listeners that the process is started; subclasses begin reading its output after this. */
  public void startNotify() {
    synchronized (stateLock) {
      if (startNotified) return;
      startNotified = true;
    }
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener listener : listeners) listener.startNotified(event);
  }

  public boolean isStartNotified() { return startNotified; }

  public void addProcessListener(@NotNull ProcessListener listener) { listeners.add(listener); }

  public void addProcessListener(@NotNull ProcessListener listener, @NotNull Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  public void removeProcessListener(@NotNull ProcessListener listener) { listeners.remove(listener); }

  /** Hands a piece of output to the listeners. */
  public void notifyTextAvailable(@NotNull String text, @NotNull Key outputType) {
    ProcessEvent event = new ProcessEvent(this, text);
    synchronized (listeners) {
      for (ProcessListener listener : listeners) listener.onTextAvailable(event, outputType);
    }
  }

  /** Ends the process: the listeners hear that it will terminate, then it is killed. */
  public void destroyProcess() {
    if (!beginTermination(true)) return;
    destroyProcessImpl();
  }

  private boolean beginTermination(boolean willBeDestroyed) {
    synchronized (stateLock) {
      if (terminating || isTerminated) return false;
      terminating = true;
    }
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener listener : listeners) listener.processWillTerminate(event, willBeDestroyed);
    return true;
  }

  /** Marks the process ended with [exitCode] and tells the listeners. */
  protected void notifyProcessTerminated(int exitCode) {
    synchronized (stateLock) {
      if (isTerminated) return;
      this.exitCode = exitCode;
      isTerminated = true;
      terminating = false;
    }
    ProcessEvent event = new ProcessEvent(this, exitCode);
    try {
      for (ProcessListener listener : listeners) listener.processTerminated(event);
    }
    finally {
      terminated.countDown();
    }
  }

  public boolean isProcessTerminating() { return terminating; }
  public boolean isProcessTerminated() { return isTerminated; }
  public @Nullable Integer getExitCode() { return exitCode; }

  /** Waits until the process has ended. */
  public boolean waitFor() {
    try {
      terminated.await();
      return true;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return terminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }
}
