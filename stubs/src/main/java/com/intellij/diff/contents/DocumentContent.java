/* Stand-in for the IDE host: a side of a diff that is a document. */
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public interface DocumentContent extends DiffContent {
  @NotNull Document getDocument();
}
