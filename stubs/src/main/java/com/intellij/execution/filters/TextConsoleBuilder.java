/* Stand-in for the IDE host: builds a console. */
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;
import org.jetbrains.annotations.NotNull;

public abstract class TextConsoleBuilder {
  public abstract @NotNull ConsoleView getConsole();
  public abstract void addFilter(@NotNull Filter filter);
  public abstract void setViewer(boolean isViewer);
  public @NotNull TextConsoleBuilder filters(@NotNull java.util.List<? extends Filter> filters) {
    for (Filter filter : filters) addFilter(filter);
    return this;
  }
}
