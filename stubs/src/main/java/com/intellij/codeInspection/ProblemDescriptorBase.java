// Stand-in for the IDE host: the plain problem descriptor; its range in the file is the element's range
// (or the given range inside the element).
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;
  private final String myDescriptionTemplate;
  private final LocalQuickFix[] myFixes;
  private final ProblemHighlightType myHighlightType;
  private final TextRange myRangeInElement;
  private final boolean myOnTheFly;

  /**
   * This stub makes no checks, unlike the host, which reports an error for an invalid element or
   * for a range in the element that runs past the element's text.
   */
  public ProblemDescriptorBase(@NotNull PsiElement startElement,
                               @NotNull PsiElement endElement,
                               @NotNull String descriptionTemplate,
                               LocalQuickFix @Nullable [] fixes,
                               @NotNull ProblemHighlightType highlightType,
                               @Nullable TextRange rangeInElement,
                               boolean onTheFly) {
    myStartElement = startElement;
    myEndElement = endElement;
    myDescriptionTemplate = descriptionTemplate;
    myFixes = fixes == null ? new LocalQuickFix[0] : fixes;
    myHighlightType = highlightType;
    myRangeInElement = rangeInElement;
    myOnTheFly = onTheFly;
  }

  @Override public PsiElement getPsiElement() { return myStartElement; }
  @Override public PsiElement getStartElement() { return myStartElement; }
  @Override public PsiElement getEndElement() { return myEndElement; }
  @Override public @NotNull String getDescriptionTemplate() { return myDescriptionTemplate; }
  @Override public LocalQuickFix @NotNull [] getFixes() { return myFixes; }
  public boolean isOnTheFly() { return myOnTheFly; }

  /** The range of the problem in the file. */
  public @NotNull TextRange getTextRange() {
    TextRange start = myStartElement.getTextRange();
    TextRange end = myEndElement.getTextRange();
    TextRange whole = new TextRange(start.getStartOffset(), Math.max(start.getStartOffset(), end.getEndOffset()));
    return myRangeInElement == null ? whole : myRangeInElement.shiftRight(start.getStartOffset());
  }

  @Override
  public int getLineNumber() {
    PsiFile file = myStartElement.getContainingFile();
    if (file == null) return -1;
    String text = file.getText();
    int offset = Math.min(getTextRange().getStartOffset(), text.length());
    int line = 0;
    for (int i = 0; i < offset; i++) if (text.charAt(i) == '\n') line++;
    return line;
  }

  @Override
  public String toString() {
    // The host returns only the description template here; this stub also adds the range and the
    // highlight type.
    return getTextRange() + " " + myHighlightType + ": " + myDescriptionTemplate;
  }
}
