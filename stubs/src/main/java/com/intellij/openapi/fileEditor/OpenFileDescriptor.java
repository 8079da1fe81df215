/* Stand-in for the IDE host: a place in a file to open in an editor: an offset, or a line and column. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class OpenFileDescriptor implements com.intellij.pom.Navigatable {
  private final Project project;
  private final VirtualFile file;
  private final int offset;
  private final int line;
  private final int column;

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file) { this(project, file, -1, -1, -1); }

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int offset) { this(project, file, offset, -1, -1); }

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int logicalLine, int logicalColumn) { this(project, file, -1, logicalLine, logicalColumn); }

  private OpenFileDescriptor(Project project, VirtualFile file, int offset, int line, int column) {
    this.project = project;
    this.file = file;
    this.offset = offset;
    this.line = line;
    this.column = column;
  }

  public @NotNull Project getProject() { return project; }

  public @NotNull VirtualFile getFile() { return file; }

  public int getOffset() { return offset; }

  public int getLine() { return line; }

  public int getColumn() { return column; }

  public void navigate(boolean requestFocus) { FileEditorManager.getInstance(project).openTextEditor(this, requestFocus); }

  /** Opens the file in a text editor of [project] at this place; false if it has no text editor. */
  public boolean navigateInEditor(@NotNull Project project, boolean requestFocus) {
    return FileEditorManager.getInstance(project).openTextEditor(this, requestFocus) != null;
  }

  public boolean canNavigate() { return file.isValid(); }

  public boolean canNavigateToSource() { return canNavigate(); }

  /** Moves the caret of [editor] to this place and scrolls to it. */
  public void navigateIn(@NotNull Editor editor) {
    if (offset >= 0) editor.getCaretModel().moveToOffset(offset);
    else if (line >= 0) editor.getCaretModel().moveToLogicalPosition(new LogicalPosition(line, Math.max(0, column)));
    else return;
    editor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
  }

  @Override
  public String toString() { return "OpenFileDescriptor(" + file.getPath() + (offset >= 0 ? ":" + offset : line >= 0 ? ":" + line + ":" + column : "") + ")"; }
}
