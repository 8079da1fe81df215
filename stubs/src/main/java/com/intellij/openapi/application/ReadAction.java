/* Stand-in for the IDE host: runs code under the application's read lock. */
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;

public final class ReadAction {
  private ReadAction() { }

  public static <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
    compute(() -> { action.run(); return null; });
  }

  public static <T, E extends Throwable> T compute(@NotNull ThrowableComputable<T, E> action) throws E {
    Application application = ApplicationManager.getApplication();
    // With no application set, the action simply runs, with no read lock.
    return application == null ? action.compute() : application.runReadAction(action);
  }
}
