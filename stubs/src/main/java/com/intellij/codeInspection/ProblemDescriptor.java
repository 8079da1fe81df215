// Stand-in for the IDE host: a problem found on a PSI element (with the range inside it).
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProblemDescriptor extends CommonProblemDescriptor {
  ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  PsiElement getPsiElement();

  PsiElement getStartElement();

  PsiElement getEndElement();

  @Nullable TextRange getTextRangeInElement();

  int getLineNumber();

  @NotNull ProblemHighlightType getHighlightType();

  boolean isAfterEndOfLine();
}
