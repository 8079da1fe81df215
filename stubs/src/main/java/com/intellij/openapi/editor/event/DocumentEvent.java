/* Stand-in for the IDE host: one change of a document: at an offset, an old fragment replaced by a new one. */
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public class DocumentEvent extends EventObject {
  private final int myOffset;
  private final CharSequence myOldFragment;
  private final CharSequence myNewFragment;
  private final long myOldTimeStamp;

  public DocumentEvent(@NotNull Document document, int offset, @NotNull CharSequence oldFragment, @NotNull CharSequence newFragment, long oldTimeStamp) {
    super(document);
    myOffset = offset;
    myOldFragment = oldFragment;
    myNewFragment = newFragment;
    myOldTimeStamp = oldTimeStamp;
  }

  public @NotNull Document getDocument() { return (Document)getSource(); }
  public int getOffset() { return myOffset; }
  public int getOldLength() { return myOldFragment.length(); }
  public int getNewLength() { return myNewFragment.length(); }
  @Override public String toString() { return "DocumentEvent(" + myOffset + ", -" + getOldLength() + ", +" + getNewLength() + ")"; }
}
