/* Stand-in for the IDE host: an editor with the host's extra parts (scroll pane, gutter, markup, highlighter). */
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;

public interface EditorEx extends Editor {
  @Override
  @NotNull DocumentEx getDocument();

  @NotNull JScrollPane getScrollPane();

  @NotNull EditorHighlighter getHighlighter();

  void setHighlighter(@NotNull EditorHighlighter highlighter);

  void setViewer(boolean isViewer);

  void setBackgroundColor(@Nullable Color color);

  @NotNull Color getBackgroundColor();

  void setFile(@Nullable com.intellij.openapi.vfs.VirtualFile file);

  void setPlaceholder(@Nullable CharSequence text);
}
