// Stand-in for the IDE host: a problem found on a PSI element (with the range inside it).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface ProblemDescriptor extends CommonProblemDescriptor {
  ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  PsiElement getPsiElement();

  PsiElement getStartElement();

  PsiElement getEndElement();

  int getLineNumber();
}
