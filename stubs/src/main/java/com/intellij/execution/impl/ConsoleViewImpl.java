/* Stand-in for the IDE host: a console: a plain Swing text area that keeps what is printed, runs the
   message filters on each finished line (keeping the links they find), and shows a process's output
   when attached to its handler. The consoles not yet disposed are known, so the host runner prints them. */
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleViewImpl implements ConsoleView {
  private static final List<ConsoleViewImpl> OPEN = new CopyOnWriteArrayList<>();
  private final Project project;
  private final boolean viewer;
  private final StringBuilder text = new StringBuilder();
  private final List<Filter> filters = new CopyOnWriteArrayList<>();
  private final List<Filter.ResultItem> hyperlinks = new CopyOnWriteArrayList<>();
  private int filteredUpTo;
  private JTextArea textArea;
  private JScrollPane component;
  private volatile boolean disposed;

  public ConsoleViewImpl(@NotNull Project project, boolean viewer) {
    this.project = project;
    this.viewer = viewer;
    OPEN.add(this);
  }

  /** The consoles made and not yet disposed. */
  public static @NotNull List<ConsoleViewImpl> getOpenConsoles() { return List.copyOf(OPEN); }

  public @NotNull Project getProject() { return project; }
  public boolean isViewer() { return viewer; }

  @Override
  public void print(@NotNull String s, @NotNull ConsoleViewContentType contentType) {
    if (disposed) return;
    List<String> lines = new ArrayList<>();
    List<Integer> ends = new ArrayList<>();
    synchronized (text) {
      text.append(s);
      int lineEnd;
      while ((lineEnd = text.indexOf("\n", filteredUpTo)) >= 0) {
        lines.add(text.substring(filteredUpTo, lineEnd + 1));
        ends.add(lineEnd + 1);
        filteredUpTo = lineEnd + 1;
      }
    }
    for (int i = 0; i < lines.size(); i++) applyFilters(lines.get(i), ends.get(i));
    refreshComponent();
  }

  private void applyFilters(String line, int entireLength) {
    for (Filter filter : filters) {
      Filter.Result result = filter.applyFilter(line, entireLength);
      if (result != null) hyperlinks.addAll(result.getResultItems());
    }
  }

  @Override
  public void clear() {
    synchronized (text) {
      text.setLength(0);
      filteredUpTo = 0;
    }
    hyperlinks.clear();
    refreshComponent();
  }

  /** Everything printed so far. */
  public @NotNull String getText() {
    synchronized (text) {
      return text.toString();
    }
  }

  /** The links the message filters found so far. */
  public @NotNull List<Filter.ResultItem> getHyperlinks() { return List.copyOf(hyperlinks); }

  public void addMessageFilter(@NotNull Filter filter) { filters.add(filter); }

  /** Prints the output of [processHandler]'s process: stdout as normal, stderr as error, system as system output. */
  public void attachToProcess(@NotNull ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        ConsoleViewContentType type = outputType == ProcessOutputType.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                                      : ProcessOutputType.isSystem(outputType) ? ConsoleViewContentType.SYSTEM_OUTPUT
                                      : ConsoleViewContentType.NORMAL_OUTPUT;
        print(event.getText(), type);
      }
    }, this);
  }

  public synchronized @NotNull JComponent getComponent() {
    if (component == null) {
      textArea = new JTextArea(getText());
      textArea.setEditable(false);
      component = new JScrollPane(textArea);
    }
    return component;
  }

  private void refreshComponent() {
    JTextArea area;
    synchronized (this) {
      area = textArea;
    }
    if (area == null) return;
    SwingUtilities.invokeLater(() -> area.setText(getText()));
  }

  /** The console has no editor of its own here. */
  public @Nullable Editor getEditor() { return null; }

  protected @Nullable ModalityState getStateForUpdate() { return null; }

  public void requestScrollingToEnd() { }
  public void scrollTo(int offset) { }

  public boolean isDisposed() { return disposed; }

  @Override
  public void dispose() {
    disposed = true;
    OPEN.remove(this);
  }
}
