/* Stand-in for the IDE host: runs work under a progress indicator; the indicator of the work is
   known on its thread. Background tasks run on a pooled thread, modal ones in the calling thread. */
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

  public static @NotNull ProgressManager getInstance() { return INSTANCE; }

  public static void checkCanceled() throws ProcessCanceledException {
    ProgressIndicator indicator = CURRENT.get();
    if (indicator != null) indicator.checkCanceled();
    // Also cancels on a thread interrupt, which IntelliJ's checkCanceled does not look at.
    if (Thread.currentThread().isInterrupted()) throw new ProcessCanceledException();
  }

  public static @Nullable ProgressIndicator getGlobalProgressIndicator() { return CURRENT.get(); }

  public @Nullable ProgressIndicator getProgressIndicator() { return CURRENT.get(); }

  /** Runs [process] with [indicator] as the indicator of this thread. */
  public void runProcess(@NotNull Runnable process, @Nullable ProgressIndicator indicator) {
    runProcess(() -> { process.run(); return null; }, indicator);
  }

  public <T> T runProcess(@NotNull Computable<T> process, @Nullable ProgressIndicator indicator) {
    ProgressIndicator previous = CURRENT.get();
    ProgressIndicator effective = indicator != null ? indicator : new EmptyProgressIndicator();
    CURRENT.set(effective);
    boolean started = !effective.isRunning();
    if (started) effective.start();
    try {
      return process.compute();
    }
    finally {
      if (started) effective.stop();
      if (previous == null) CURRENT.remove(); else CURRENT.set(previous);
    }
  }

  public void run(@NotNull Task task) { task.queue(); }

  static void runOnPooledThread(Runnable runnable) {
    if (ApplicationManager.getApplication() != null) {
      ApplicationManager.getApplication().executeOnPooledThread(runnable);
    }
    else {
      Thread thread = new Thread(runnable, "pooled");
      thread.setDaemon(true);
      thread.start();
    }
  }

  /**
   * Without an application the callback runs at once in the calling thread, not later on the event
   * thread as in IntelliJ.
   */
  static void runOnEdt(Runnable runnable) {
    if (ApplicationManager.getApplication() != null) ApplicationManager.getApplication().invokeLater(runnable);
    else runnable.run();
  }
}
