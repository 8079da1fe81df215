/* Stand-in for the IDE host: a command that changes documents or files under the write lock. */
package com.intellij.openapi.command;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WriteCommandAction {
  private WriteCommandAction() { }

  public static @NotNull Builder writeCommandAction(@Nullable Project project) { return new Builder(project); }

  /**
   * The files are ignored here; IntelliJ first makes them writable and skips the command if it
   * cannot.
   */
  public static @NotNull Builder writeCommandAction(@Nullable Project project, Object @NotNull ... files) { return new Builder(project); }

  public static void runWriteCommandAction(@Nullable Project project, @NotNull Runnable runnable) {
    writeCommandAction(project).run(runnable::run);
  }

  public static void runWriteCommandAction(@Nullable Project project, @Nullable String commandName, @Nullable String groupId, @NotNull Runnable runnable, Object @NotNull ... files) {
    writeCommandAction(project).withName(commandName).withGroupId(groupId).run(runnable::run);
  }

  public static <T> T runWriteCommandAction(@Nullable Project project, @NotNull Computable<T> computable) {
    return writeCommandAction(project).compute(computable::compute);
  }

  public static <T, E extends Throwable> T runWriteCommandAction(@Nullable Project project, @NotNull ThrowableComputable<T, E> computable) throws E {
    return writeCommandAction(project).compute(computable);
  }

  public static final class Builder {
    private final Project project;
    private String name;
    private String groupId;
    private UndoConfirmationPolicy policy = UndoConfirmationPolicy.DEFAULT;

    Builder(@Nullable Project project) { this.project = project; }

    public @NotNull Builder withName(@Nullable String name) { this.name = name; return this; }
    public @NotNull Builder withGroupId(@Nullable String groupId) { this.groupId = groupId; return this; }
    public @NotNull Builder withUndoConfirmationPolicy(@NotNull UndoConfirmationPolicy policy) { this.policy = policy; return this; }
    /**
     * Ignored here, as this stub keeps no undo; in IntelliJ it makes the command undoable
     * globally.
     */
    public @NotNull Builder withGlobalUndo() { return this; }
    /**
     * Ignored here; in IntelliJ this decides whether the command is recorded for undo in the
     * active document.
     */
    public @NotNull Builder shouldRecordActionForActiveDocument(boolean value) { return this; }

    public <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
      compute(() -> { action.run(); return null; });
    }

    /** Runs [action] as a command under the write lock. */
    public <R, E extends Throwable> R compute(@NotNull ThrowableComputable<R, E> action) throws E {
      Object[] result = new Object[1];
      Throwable[] failure = new Throwable[1];
      Runnable write = () -> {
        try {
          result[0] = action.compute();
        }
        catch (Throwable t) {
          failure[0] = t;
        }
      };
      Application application = ApplicationManager.getApplication();
      CommandProcessor.getInstance().executeCommand(project, () -> {
        if (application == null) write.run(); else application.runWriteAction(write);
      }, name, groupId, policy);
      if (failure[0] != null) {
        @SuppressWarnings("unchecked") E e = (E)failure[0];
        throw e;
      }
      @SuppressWarnings("unchecked") R value = (R)result[0];
      return value;
    }
  }
}
