/* Stand-in for the IDE host: the editable text of a file (or of a text field), with line numbers,
   a modification stamp and change listeners. Line breaks in a document are always "\n". */
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface Document extends UserDataHolder {
  Document[] EMPTY_ARRAY = new Document[0];

  default @NotNull String getText() { return getImmutableCharSequence().toString(); }
  default @NotNull String getText(@NotNull TextRange range) { return range.substring(getText()); }
  @NotNull CharSequence getCharsSequence();
  @NotNull CharSequence getImmutableCharSequence();
  default int getTextLength() { return getImmutableCharSequence().length(); }
  int getLineCount();
  int getLineNumber(int offset);
  int getLineStartOffset(int line);
  int getLineEndOffset(int line);

  void insertString(int offset, @NotNull CharSequence s);
  void replaceString(int startOffset, int endOffset, @NotNull CharSequence s);
  void setText(@NotNull CharSequence text);

  boolean isWritable();
  void setReadOnly(boolean isReadOnly);
  long getModificationStamp();

  void addDocumentListener(@NotNull DocumentListener listener);
  void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable);
  void removeDocumentListener(@NotNull DocumentListener listener);
}
