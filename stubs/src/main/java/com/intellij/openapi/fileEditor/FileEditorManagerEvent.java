/* Stand-in for the IDE host: the selected file of the editors changed. */
package com.intellij.openapi.fileEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.EventObject;

/**
 * Keeps the old file and both editors, but unlike the IDE's event it gives only getManager and
 * getNewFile, with no getters for the rest.
 */
public class FileEditorManagerEvent extends EventObject {
  private final VirtualFile oldFile;
  private final FileEditor oldEditor;
  private final VirtualFile newFile;
  private final FileEditor newEditor;

  public FileEditorManagerEvent(@NotNull FileEditorManager source, @Nullable VirtualFile oldFile, @Nullable FileEditor oldEditor,
                                @Nullable VirtualFile newFile, @Nullable FileEditor newEditor) {
    super(source);
    this.oldFile = oldFile;
    this.oldEditor = oldEditor;
    this.newFile = newFile;
    this.newEditor = newEditor;
  }

  public @NotNull FileEditorManager getManager() { return (FileEditorManager)getSource(); }

  public @Nullable VirtualFile getNewFile() { return newFile; }
}
