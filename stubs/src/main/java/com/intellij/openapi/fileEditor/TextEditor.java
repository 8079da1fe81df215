/* Stand-in for the IDE host: a file editor that shows a text editor. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public interface TextEditor extends FileEditor {
  @NotNull Editor getEditor();

  default void navigateTo(@NotNull OpenFileDescriptor descriptor) { descriptor.navigateIn(getEditor()); }
}
