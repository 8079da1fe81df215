// Stand-in for the IDE host: what a completion provider is asked with: the leaf at the caret in a copy of
// the file that carries the dummy identifier, the original file, the offset, the completion type.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final CompletionType myCompletionType;
  private final int myOffset;
  private final int myInvocationCount;
  private final Editor myEditor;

  public CompletionParameters(@NotNull PsiElement position, @NotNull PsiFile originalFile, @NotNull CompletionType completionType,
                              int offset, int invocationCount, @Nullable Editor editor) {
    myPosition = position;
    myOriginalFile = originalFile;
    myCompletionType = completionType;
    myOffset = offset;
    myInvocationCount = invocationCount;
    myEditor = editor;
  }

  public @NotNull PsiElement getPosition() { return myPosition; }

  public @NotNull PsiFile getOriginalFile() { return myOriginalFile; }

  public @NotNull CompletionType getCompletionType() { return myCompletionType; }

  public int getOffset() { return myOffset; }

  public int getInvocationCount() { return myInvocationCount; }

  public @Nullable Editor getEditor() { return myEditor; }

  public @NotNull CompletionParameters withType(@NotNull CompletionType type) {
    return new CompletionParameters(myPosition, myOriginalFile, type, myOffset, myInvocationCount, myEditor);
  }
}
