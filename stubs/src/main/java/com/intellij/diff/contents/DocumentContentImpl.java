/* Stand-in for the IDE host: a side of a diff over a document. */
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DocumentContentImpl extends UserDataHolderBase implements DocumentContent {
  private final Document document;
  private final FileType type;

  public DocumentContentImpl(@NotNull Document document, @Nullable FileType type) {
    this.document = document;
    this.type = type;
  }

  @Override
  public @NotNull Document getDocument() { return document; }

  @Override
  public @Nullable FileType getContentType() { return type; }

  @Override
  public String toString() { return "text (" + document.getTextLength() + " chars)"; }
}
