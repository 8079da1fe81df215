/* Stand-in for the IDE host: runs commands (named, undoable units of change). There is no undo here:
   a command just runs, and the running command's name is known. */
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();
  private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();

  public static @NotNull CommandProcessor getInstance() { return INSTANCE; }

  public void executeCommand(@Nullable Project project, @NotNull Runnable runnable, @Nullable String name, @Nullable Object groupId) {
    executeCommand(project, runnable, name, groupId, UndoConfirmationPolicy.DEFAULT);
  }

  public void executeCommand(@Nullable Project project, @NotNull Runnable runnable, @Nullable String name, @Nullable Object groupId, @NotNull UndoConfirmationPolicy policy) {
    String previous = CURRENT.get();
    CURRENT.set(name == null ? "" : name);
    try {
      runnable.run();
    }
    finally {
      if (previous == null) CURRENT.remove(); else CURRENT.set(previous);
    }
  }

  public void executeCommand(@Nullable Project project, @NotNull Runnable runnable, @Nullable String name, @Nullable Object groupId, @NotNull UndoConfirmationPolicy policy, boolean shouldRecordCommandForActiveDocument) {
    executeCommand(project, runnable, name, groupId, policy);
  }
}
