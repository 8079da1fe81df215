/* Stand-in for the IDE host: a document kept as a string, with line starts computed on demand. */
package com.intellij.psi.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class DocumentImpl extends UserDataHolderBase implements Document {
  private static final AtomicLong ourStamps = new AtomicLong();

  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();
  private String myText;
  private int[] myLineStarts;
  private long myStamp = ourStamps.incrementAndGet();
  private boolean myReadOnly;

  public DocumentImpl(@NotNull CharSequence text) { myText = normalize(text); }

  /** Documents keep "\n" line breaks only. */
  public static @NotNull String normalize(@NotNull CharSequence text) {
    // The IDE's document does not accept "\r" in its text and fails on it; this stub instead turns
    // each "\r\n" and each lone "\r" into "\n", so offsets can differ from those of the caller's
    // original text.
    String s = text.toString();
    return s.indexOf('\r') < 0 ? s : s.replace("\r\n", "\n").replace('\r', '\n');
  }

  @Override public synchronized @NotNull String getText() { return myText; }
  @Override public synchronized @NotNull CharSequence getCharsSequence() { return myText; }
  @Override public synchronized @NotNull CharSequence getImmutableCharSequence() { return myText; }
  @Override public synchronized int getTextLength() { return myText.length(); }

  private synchronized int[] lineStarts() {
    if (myLineStarts == null) {
      int count = 1;
      for (int i = 0; i < myText.length(); i++) if (myText.charAt(i) == '\n') count++;
      int[] starts = new int[count];
      int line = 1;
      for (int i = 0; i < myText.length(); i++) if (myText.charAt(i) == '\n') starts[line++] = i + 1;
      myLineStarts = starts;
    }
    return myLineStarts;
  }

  @Override public int getLineCount() { return lineStarts().length; }

  @Override public int getLineNumber(int offset) {
    if (offset < 0 || offset > getTextLength()) throw new IndexOutOfBoundsException("Wrong offset: " + offset + ", length: " + getTextLength());
    int[] starts = lineStarts();
    int low = 0, high = starts.length - 1;
    while (low < high) {
      int mid = (low + high + 1) >>> 1;
      if (starts[mid] <= offset) low = mid; else high = mid - 1;
    }
    return low;
  }

  @Override public int getLineStartOffset(int line) {
    int[] starts = lineStarts();
    if (line < 0 || line >= starts.length) throw new IndexOutOfBoundsException("Wrong line: " + line + ", count: " + getLineCount());
    return starts[line];
  }

  @Override public int getLineEndOffset(int line) {
    int[] starts = lineStarts();
    if (line < 0 || line >= starts.length) throw new IndexOutOfBoundsException("Wrong line: " + line + ", count: " + getLineCount());
    return line + 1 < starts.length ? starts[line + 1] - 1 : getTextLength();
  }

  @Override public void insertString(int offset, @NotNull CharSequence s) { replaceString(offset, offset, s); }
  @Override public void setText(@NotNull CharSequence text) { replaceString(0, getTextLength(), text); }

  /**
   * Unlike the IDE's document, which refuses changes outside a write action and fails on a
   * read-only document, this stub applies any change, whatever setReadOnly was given.
   */
  @Override public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
    String inserted = normalize(s);
    DocumentEvent event;
    synchronized (this) {
      if (startOffset < 0 || endOffset > myText.length() || startOffset > endOffset) {
        throw new IndexOutOfBoundsException("Wrong range [" + startOffset + "," + endOffset + "), length: " + myText.length());
      }
      event = new DocumentEvent(this, startOffset, myText.substring(startOffset, endOffset), inserted, myStamp);
    }
    for (DocumentListener listener : myListeners) listener.beforeDocumentChange(event);
    synchronized (this) {
      myText = myText.substring(0, startOffset) + inserted + myText.substring(endOffset);
      myLineStarts = null;
      myStamp = ourStamps.incrementAndGet();
    }
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }

  @Override public boolean isWritable() { return !myReadOnly; }
  @Override public void setReadOnly(boolean isReadOnly) { myReadOnly = isReadOnly; }
  @Override public synchronized long getModificationStamp() { return myStamp; }

  @Override public void addDocumentListener(@NotNull DocumentListener listener) { myListeners.add(listener); }

  @Override public void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override public void removeDocumentListener(@NotNull DocumentListener listener) { myListeners.remove(listener); }

  @Override public String toString() { return "Document(" + myText.length() + " chars)"; }
}
