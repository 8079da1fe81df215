/* Stand-in for the IDE host: a console that text is printed to, with the members the code calls;
   the optional ones have plain default bodies. */
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;

public interface ConsoleView extends ExecutionConsole {
  void print(@NotNull String text, @NotNull ConsoleViewContentType contentType);

  void clear();

  default void scrollTo(int offset) { }

  default void attachToProcess(@NotNull ProcessHandler processHandler) { }

  default void addMessageFilter(@NotNull Filter filter) { }

  /** The actions of the console's toolbar; none here. */
  default AnAction @NotNull [] createConsoleActions() { return AnAction.EMPTY_ARRAY; }

  default void requestScrollingToEnd() { }
}
