/* Stand-in for the IDE host: runs code under the application's write lock. */
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;

public final class WriteAction {
  private WriteAction() { }

  public static <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
    compute(() -> { action.run(); return null; });
  }

  public static <T, E extends Throwable> T compute(@NotNull ThrowableComputable<T, E> action) throws E {
    Application application = ApplicationManager.getApplication();
    // With no application set, the action simply runs at once, with no write lock and no event
    // thread.
    if (application == null) return action.compute();
    Object[] result = new Object[1];
    Throwable[] failure = new Throwable[1];
    application.runWriteAction(() -> {
      try {
        result[0] = action.compute();
      }
      catch (Throwable t) {
        failure[0] = t;
      }
    });
    if (failure[0] != null) {
      @SuppressWarnings("unchecked") E e = (E)failure[0];
      throw e;
    }
    @SuppressWarnings("unchecked") T value = (T)result[0];
    return value;
  }

  public static <E extends Throwable> void runAndWait(@NotNull ThrowableRunnable<E> action) throws E {
    computeAndWait(() -> { action.run(); return null; });
  }

  /** Runs [action] as a write action on the event thread and waits for it. */
  public static <T, E extends Throwable> T computeAndWait(@NotNull ThrowableComputable<T, E> action) throws E {
    Application application = ApplicationManager.getApplication();
    if (application == null || application.isDispatchThread()) return compute(action);
    Object[] result = new Object[1];
    Throwable[] failure = new Throwable[1];
    application.invokeAndWait(() -> {
      try {
        result[0] = compute(action);
      }
      catch (Throwable t) {
        failure[0] = t;
      }
    });
    if (failure[0] != null) {
      @SuppressWarnings("unchecked") E e = (E)failure[0];
      throw e;
    }
    @SuppressWarnings("unchecked") T value = (T)result[0];
    return value;
  }
}
