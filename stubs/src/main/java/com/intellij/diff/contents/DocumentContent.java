/* Stand-in for the IDE host: a side of a diff that is a document. */
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DocumentContent extends DiffContent {
  @NotNull Document getDocument();

  default @Nullable VirtualFile getHighlightFile() { return null; }
}
