/* Stand-in for the IDE host: builds a plain console for a project. */
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class TextConsoleBuilderImpl extends TextConsoleBuilder {
  private final Project project;
  private final List<Filter> filters = new ArrayList<>();
  private boolean viewer;

  public TextConsoleBuilderImpl(@NotNull Project project) { this.project = project; }

  @Override
  public @NotNull ConsoleView getConsole() {
    // Only the filters added here reach the console; the IDE also adds the predefined filters its
    // providers register.
    ConsoleViewImpl console = new ConsoleViewImpl(project, viewer);
    for (Filter filter : filters) console.addMessageFilter(filter);
    return console;
  }

  @Override public void addFilter(@NotNull Filter filter) { filters.add(filter); }
  @Override public void setViewer(boolean isViewer) { viewer = isViewer; }
}
