/* Stand-in for the IDE host: a range of a document that moves with the edits around it. */
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface RangeMarker extends UserDataHolder {
  @NotNull Document getDocument();

  int getStartOffset();

  int getEndOffset();

  boolean isValid();

  default @NotNull TextRange getTextRange() { return new TextRange(getStartOffset(), getEndOffset()); }

  void dispose();
}
