/* Stand-in for the IDE host: the editors open in a project. Opening a file records it as open and selected and makes its
   editors (a text editor for a file with a document, else those of the registered file editor providers). */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class FileEditorManager {
  public static @NotNull FileEditorManager getInstance(@NotNull Project project) { return project.getService(FileEditorManagerImpl.class); }

  public abstract FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor);

  public FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor, boolean searchForOpen) { return openFile(file, focusEditor); }

  public abstract @Nullable Editor openTextEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor);

  public abstract @NotNull List<FileEditor> openEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor);

  public abstract @Nullable Editor getSelectedTextEditor();

  public abstract VirtualFile @NotNull [] getSelectedFiles();

  public abstract VirtualFile @NotNull [] getOpenFiles();

  public abstract boolean isFileOpen(@NotNull VirtualFile file);

  public abstract void closeFile(@NotNull VirtualFile file);

  public abstract @Nullable FileEditor getSelectedEditor(@NotNull VirtualFile file);

  public @Nullable FileEditor getSelectedEditor() {
    FileEditor[] editors = getSelectedEditors();
    return editors.length == 0 ? null : editors[0];
  }

  public abstract FileEditor @NotNull [] getSelectedEditors();

  public abstract FileEditor @NotNull [] getEditors(@NotNull VirtualFile file);

  public abstract FileEditor @NotNull [] getAllEditors(@NotNull VirtualFile file);

  public abstract FileEditor @NotNull [] getAllEditors();

  public abstract @NotNull Project getProject();
}
