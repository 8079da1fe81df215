/* Stand-in for the IDE host: a piece of work with a title, run under a progress indicator.
   Backgroundable tasks run on a pooled thread and report onSuccess/onCancel/onThrowable/onFinished
   on the event thread; modal ones run at once in the calling thread. */
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
  private static final Logger LOG = Logger.getInstance(Task.class);
  protected final Project myProject;
  protected String myTitle;
  /**
   * Stored but never read here; IntelliJ uses it to decide whether the progress UI offers
   * cancelling.
   */
  private final boolean canBeCancelled;

  public Task(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    this.canBeCancelled = canBeCancelled;
  }

  public abstract void run(@NotNull ProgressIndicator indicator);

  public void onSuccess() { }
  public void onCancel() { }
  public void onThrowable(@NotNull Throwable error) { LOG.error(error); }
  public void onFinished() { }

  public final Project getProject() { return myProject; }
  public @NotNull String getTitle() { return myTitle; }
  public @NotNull Task setTitle(@NotNull String title) { myTitle = title; return this; }
  public boolean isModal() { return false; }
  /**
   * Always true here, whereas IntelliJ's Task answers from whether the application is headless or
   * in unit-test mode.
   */
  public boolean isHeadless() { return true; }

  public abstract void queue();

  /** Runs the task in this thread and then its callbacks, in [callbacks] (the event thread or here). */
  void runTask(@NotNull ProgressIndicator indicator, boolean callbacksOnEdt) {
    Throwable failure = null;
    boolean cancelled = false;
    try {
      ProgressManager.getInstance().runProcess(() -> run(indicator), indicator);
      cancelled = indicator.isCanceled();
    }
    catch (ProcessCanceledException e) {
      cancelled = true;
    }
    catch (Throwable t) {
      failure = t;
    }
    Throwable error = failure;
    boolean wasCancelled = cancelled;
    Runnable callbacks = () -> {
      try {
        if (error != null) onThrowable(error);
        else if (wasCancelled) onCancel();
        else onSuccess();
      }
      finally {
        onFinished();
      }
    };
    if (callbacksOnEdt) ProgressManager.runOnEdt(callbacks); else callbacks.run();
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(@Nullable Project project, @NotNull String title) { this(project, title, true); }
    public Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled) { super(project, title, canBeCancelled); }

    @Override
    public void queue() { runAsync(new ProgressIndicatorBase()); }

    void runAsync(@NotNull ProgressIndicator indicator) {
      ProgressManager.runOnPooledThread(() -> runTask(indicator, true));
    }
  }

  public abstract static class Modal extends Task {
    public Modal(@Nullable Project project, @NotNull String title, boolean canBeCancelled) { super(project, title, canBeCancelled); }

    @Override public boolean isModal() { return true; }

    @Override
    public void queue() { runTask(new ProgressIndicatorBase(), false); }
  }
}
