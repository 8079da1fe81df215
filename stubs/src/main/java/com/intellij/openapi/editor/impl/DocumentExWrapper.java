/* Stand-in for the IDE host: lets an editor hand out a DocumentEx for a document that is not one; every call, user data
   included, goes to the document itself. */
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DocumentExWrapper implements DocumentEx {
  final Document delegate;

  DocumentExWrapper(@NotNull Document delegate) { this.delegate = delegate; }

  static @NotNull DocumentEx of(@NotNull Document document) { return document instanceof DocumentEx ex ? ex : new DocumentExWrapper(document); }

  static @NotNull Document unwrap(@NotNull Document document) { return document instanceof DocumentExWrapper w ? w.delegate : document; }

  @Override public @NotNull String getText() { return delegate.getText(); }
  @Override public @NotNull CharSequence getCharsSequence() { return delegate.getCharsSequence(); }
  @Override public @NotNull CharSequence getImmutableCharSequence() { return delegate.getImmutableCharSequence(); }
  @Override public int getTextLength() { return delegate.getTextLength(); }
  @Override public int getLineCount() { return delegate.getLineCount(); }
  @Override public int getLineNumber(int offset) { return delegate.getLineNumber(offset); }
  @Override public int getLineStartOffset(int line) { return delegate.getLineStartOffset(line); }
  @Override public int getLineEndOffset(int line) { return delegate.getLineEndOffset(line); }
  @Override public void insertString(int offset, @NotNull CharSequence s) { delegate.insertString(offset, s); }
  @Override public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) { delegate.replaceString(startOffset, endOffset, s); }
  @Override public void setText(@NotNull CharSequence text) { delegate.setText(text); }
  @Override public boolean isWritable() { return delegate.isWritable(); }
  @Override public void setReadOnly(boolean isReadOnly) { delegate.setReadOnly(isReadOnly); }
  @Override public long getModificationStamp() { return delegate.getModificationStamp(); }
  @Override public void addDocumentListener(@NotNull DocumentListener listener) { delegate.addDocumentListener(listener); }
  @Override public void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable) { delegate.addDocumentListener(listener, parentDisposable); }
  @Override public void removeDocumentListener(@NotNull DocumentListener listener) { delegate.removeDocumentListener(listener); }
  @Override public <T> @Nullable T getUserData(@NotNull Key<T> key) { return delegate.getUserData(key); }
  @Override public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) { delegate.putUserData(key, value); }

  @Override public boolean equals(Object o) { return o == this || delegate.equals(o instanceof DocumentExWrapper w ? w.delegate : o); }
  @Override public int hashCode() { return delegate.hashCode(); }
  @Override public String toString() { return delegate.toString(); }
}
