/* Stand-in for the IDE host: a part of a file that could not be parsed, with the parser's message. */
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;
import org.jetbrains.annotations.NotNull;

public class PsiErrorElementImpl extends CompositePsiElement implements PsiErrorElement {
  private final String myErrorDescription;

  public PsiErrorElementImpl(@NotNull String errorDescription) {
    super(TokenType.ERROR_ELEMENT);
    myErrorDescription = errorDescription;
  }

  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitErrorElement(this); }
  @Override public String toString() { return "PsiErrorElement:" + myErrorDescription; }
}
