/* Stand-in for the IDE host: a console that text is printed to. */
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public interface ConsoleView extends Disposable {
  void print(@NotNull String text, @NotNull ConsoleViewContentType contentType);
  void clear();
}
