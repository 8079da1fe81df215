/* Stand-in for the IDE host: an editor on a document. Its content is a plain Swing component in a scroll pane; positions
   map to points with a fixed line height and column width (the host's painting engine is not rebuilt). */
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.*;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.EditorGutterComponentEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;

public class EditorImpl extends UserDataHolderBase implements EditorEx {
  /**
   * Fixed at 16 and 8 pixels here; the host measures line height and column width from the
   * scheme's font, so they change with the font.
   */
  public static final int LINE_HEIGHT = 16;
  public static final int COLUMN_WIDTH = 8;

  private final DocumentEx document;
  private final Project project;
  private final EditorKind kind;
  private boolean viewer;
  private boolean disposed;
  private VirtualFile file;
  private final JPanel contentComponent = new JPanel();
  private final JScrollPane scrollPane = new JScrollPane(contentComponent);
  private final JPanel component = new JPanel(new BorderLayout());
  private final EditorGutterComponentEx gutter = new EditorGutterComponentEx() {
  };
  private final CaretImpl caret = new CaretImpl(this);
  private final ScrollingModelImpl scrollingModel = new ScrollingModelImpl(this);
  private final EditorSettings settings = new EditorSettingsImpl();
  private final MarkupModel markupModel;
  /**
   * Taken once from the global scheme; the host also lets an editor take a scheme of its own.
   */
  private EditorColorsScheme colorsScheme = EditorColorsManager.getInstance().getGlobalScheme();
  private EditorHighlighter highlighter = new EditorHighlighter() { };
  private Color backgroundColor;
  private CharSequence placeholder;

  public EditorImpl(@NotNull Document document, boolean viewer, @Nullable Project project, @NotNull EditorKind kind) {
    this.document = DocumentExWrapper.of(document);
    this.viewer = viewer;
    this.project = project;
    this.kind = kind;
    this.markupModel = new MarkupModelImpl(DocumentExWrapper.unwrap(document));
    scrollPane.setRowHeaderView(gutter);
    component.add(scrollPane, BorderLayout.CENTER);
    // the data of an editor's component: the editor, its project, file and PSI file
    com.intellij.openapi.actionSystem.UiDataProvider.wrapComponent(component, sink -> {
      sink.set(com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR, this);
      sink.set(com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT, project);
      com.intellij.openapi.vfs.VirtualFile file = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document);
      sink.set(com.intellij.openapi.actionSystem.CommonDataKeys.VIRTUAL_FILE, file);
      if (file != null && project != null) sink.set(com.intellij.openapi.actionSystem.CommonDataKeys.PSI_FILE, com.intellij.psi.PsiManager.getInstance(project).findFile(file));
    });
  }

  @Override public @NotNull DocumentEx getDocument() { return document; }

  @Override
  public @Nullable VirtualFile getVirtualFile() {
    return file != null ? file : FileDocumentManager.getInstance().getFile(DocumentExWrapper.unwrap(document));
  }

  @Override public void setFile(@Nullable VirtualFile file) { this.file = file; }

  @Override public @NotNull JComponent getComponent() { return component; }
  @Override public @NotNull JComponent getContentComponent() { return contentComponent; }
  @Override public @Nullable Project getProject() { return project; }
  @Override public @NotNull CaretModel getCaretModel() { return caret; }
  @Override public @NotNull ScrollingModel getScrollingModel() { return scrollingModel; }
  @Override public @NotNull EditorSettings getSettings() { return settings; }
  @Override public boolean isViewer() { return viewer; }
  @Override public void setViewer(boolean isViewer) { viewer = isViewer; }
  @Override public boolean isDisposed() { return disposed; }

  void release() { disposed = true; }

  @Override public @NotNull JScrollPane getScrollPane() { return scrollPane; }

  @Override public @NotNull EditorHighlighter getHighlighter() { return highlighter; }

  @Override
  public void setHighlighter(@NotNull EditorHighlighter highlighter) {
    this.highlighter = highlighter;
    highlighter.setText(document.getImmutableCharSequence());
  }

  @Override public @NotNull EditorColorsScheme getColorsScheme() { return colorsScheme; }

  @Override public void setBackgroundColor(@Nullable Color color) { backgroundColor = color; }
  @Override public @NotNull Color getBackgroundColor() { return backgroundColor != null ? backgroundColor : colorsScheme.getDefaultBackground(); }
  @Override public void setPlaceholder(@Nullable CharSequence text) { placeholder = text; }
  public @Nullable CharSequence getPlaceholder() { return placeholder; }

  /**
   * A tab counts as one column here and in logicalPositionToOffset; the host's logical column
   * expands tabs to the tab size, so results differ on lines with tabs.
   */
  @Override
  public @NotNull LogicalPosition offsetToLogicalPosition(int offset) {
    int length = document.getTextLength();
    int clamped = Math.max(0, Math.min(offset, length));
    int line = length == 0 ? 0 : document.getLineNumber(clamped);
    int lineStart = document.getLineCount() == 0 ? 0 : document.getLineStartOffset(line);
    return new LogicalPosition(line, clamped - lineStart);
  }

  @Override
  public int logicalPositionToOffset(@NotNull LogicalPosition pos) {
    int lineCount = document.getLineCount();
    if (lineCount == 0) return 0;
    if (pos.line >= lineCount) return document.getTextLength();
    int start = document.getLineStartOffset(pos.line);
    int end = document.getLineEndOffset(pos.line);
    return Math.min(start + pos.column, end);
  }

  @Override
  public @NotNull Point logicalPositionToXY(@NotNull LogicalPosition pos) { return new Point(pos.column * COLUMN_WIDTH, pos.line * LINE_HEIGHT); }

  /**
   * Visual and logical positions map alike here; the host first accounts for folded regions and
   * soft wraps.
   */
  @Override
  public @NotNull Point visualPositionToXY(@NotNull VisualPosition visible) { return new Point(visible.column * COLUMN_WIDTH, visible.line * LINE_HEIGHT); }

  @Override public int getLineHeight() { return LINE_HEIGHT; }

  @Override
  public String toString() { return "Editor[" + (getVirtualFile() != null ? getVirtualFile().getPath() : kind.name()) + "]"; }
}
