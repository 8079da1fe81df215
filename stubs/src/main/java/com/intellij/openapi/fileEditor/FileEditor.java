/* Stand-in for the IDE host: an editor of a file shown in an editor tab. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;

public interface FileEditor extends UserDataHolder, Disposable {
  FileEditor[] EMPTY_ARRAY = new FileEditor[0];
  String PROP_VALID = "valid";
  String PROP_MODIFIED = "modified";

  @NotNull JComponent getComponent();

  /**
   * Here it returns null unless overridden; the IDE's default instead returns the file stored
   * under the editor's FILE_KEY user data.
   */
  default @Nullable com.intellij.openapi.vfs.VirtualFile getFile() { return null; }

  @Nullable JComponent getPreferredFocusedComponent();

  @NotNull String getName();

  default @NotNull FileEditorState getState(@NotNull FileEditorStateLevel level) { return FileEditorState.INSTANCE; }

  void setState(@NotNull FileEditorState state);

  boolean isModified();

  boolean isValid();

  void addPropertyChangeListener(@NotNull PropertyChangeListener listener);

  void removePropertyChangeListener(@NotNull PropertyChangeListener listener);
}
