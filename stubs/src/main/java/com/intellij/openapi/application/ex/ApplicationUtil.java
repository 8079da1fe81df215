/* Stand-in for the IDE host: runs a computation on a pooled thread and waits for it while watching the
   progress indicator; cancelling the indicator gives a ProcessCanceledException. */
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ApplicationUtil {
  private ApplicationUtil() { }

  public static <T> T runWithCheckCanceled(@NotNull Callable<T> callable, @Nullable ProgressIndicator indicator) throws Exception {
    CompletableFuture<T> future = new CompletableFuture<>();
    Runnable task = () -> {
      try {
        future.complete(callable.call());
      }
      catch (Throwable t) {
        future.completeExceptionally(t);
      }
    };
    if (ApplicationManager.getApplication() != null) ApplicationManager.getApplication().executeOnPooledThread(task);
    else new Thread(task, "pooled").start();
    while (true) {
      if (indicator != null) indicator.checkCanceled();
      else ProgressManager.checkCanceled();
      try {
        return future.get(20, TimeUnit.MILLISECONDS);
      }
      catch (TimeoutException ignored) {
      }
      catch (InterruptedException e) {
        throw new ProcessCanceledException(e);
      }
      catch (ExecutionException e) {
        Throwable cause = e.getCause();
        if (cause instanceof Exception) throw (Exception)cause;
        if (cause instanceof Error) throw (Error)cause;
        throw e;
      }
    }
  }
}
