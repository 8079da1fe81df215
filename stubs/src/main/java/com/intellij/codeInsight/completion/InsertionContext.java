// Stand-in for the IDE host: where a chosen lookup element was inserted (file, document, editor, range).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class InsertionContext {
  private final PsiFile myFile;
  private final Document myDocument;
  private final Editor myEditor;
  private final char myCompletionChar;
  private final int myStartOffset;
  private int myTailOffset;

  public InsertionContext(@NotNull PsiFile file, @NotNull Document document, Editor editor, char completionChar, int startOffset, int tailOffset) {
    myFile = file;
    myDocument = document;
    myEditor = editor;
    myCompletionChar = completionChar;
    myStartOffset = startOffset;
    myTailOffset = tailOffset;
  }

  public @NotNull Project getProject() { return myFile.getProject(); }

  public @NotNull PsiFile getFile() { return myFile; }

  public @NotNull Document getDocument() { return myDocument; }

  public Editor getEditor() { return myEditor; }

  public int getStartOffset() { return myStartOffset; }

  public int getTailOffset() { return myTailOffset; }

  public void setTailOffset(int offset) { myTailOffset = offset; }

  /**
   * Does nothing in this stub, unlike the IDE, which commits the document so the file matches the
   * inserted text.
   */
  public void commitDocument() { }
}
