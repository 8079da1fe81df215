/* Stand-in for the IDE host: the text editor of a file: an editor on the file's document, released when it is disposed. */
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.beans.PropertyChangeListener;

public class TextEditorImpl extends UserDataHolderBase implements TextEditor {
  private final Project project;
  private final VirtualFile file;
  private final Editor editor;

  public TextEditorImpl(@NotNull Project project, @NotNull VirtualFile file, @NotNull Editor editor) {
    this.project = project;
    this.file = file;
    this.editor = editor;
  }

  public @NotNull Project getProject() { return project; }

  @Override public @NotNull Editor getEditor() { return editor; }
  @Override public @NotNull VirtualFile getFile() { return file; }
  @Override public @NotNull JComponent getComponent() { return editor.getComponent(); }
  @Override public @Nullable JComponent getPreferredFocusedComponent() { return editor.getContentComponent(); }
  @Override public @NotNull String getName() { return "Text"; }
  /**
   * The state is ignored here, whereas the IDE's text editor restores the caret, selection and
   * scroll position from it.
   */
  @Override public void setState(@NotNull FileEditorState state) { }
  @Override public boolean isModified() { return FileDocumentManager.getInstance().isFileModified(file); }
  @Override public boolean isValid() { return file.isValid(); }
  /**
   * Listeners are dropped here, so no change of the modified or valid flag is ever reported,
   * unlike in the IDE's text editor.
   */
  @Override public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) { }
  @Override public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) { }

  @Override
  public void dispose() {
    if (!editor.isDisposed()) EditorFactory.getInstance().releaseEditor(editor);
  }

  @Override
  public String toString() { return "TextEditor(" + file.getPath() + ")"; }
}
