/* Stand-in for the IDE host: running code on the UI thread. */
package com.intellij.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BooleanSupplier;

public final class AppUIUtil {
  private AppUIUtil() { }

  /** Runs [runnable] later on the UI thread unless the project is disposed by then. */
  public static void invokeLaterIfProjectAlive(@NotNull Project project, @NotNull Runnable runnable) {
    ApplicationManager.getApplication().invokeLater(() -> {
      if (!project.isDisposed()) runnable.run();
    });
  }

  /** Runs [runnable] on the UI thread: now if this is the UI thread, else later. */
  public static void invokeOnEdt(@NotNull Runnable runnable) { invokeOnEdt(runnable, null); }

  public static void invokeOnEdt(@NotNull Runnable runnable, @Nullable BooleanSupplier expired) {
    if (ApplicationManager.getApplication().isDispatchThread()) {
      if (expired == null || !expired.getAsBoolean()) runnable.run();
    }
    else {
      ApplicationManager.getApplication().invokeLater(() -> {
        if (expired == null || !expired.getAsBoolean()) runnable.run();
      });
    }
  }
}
