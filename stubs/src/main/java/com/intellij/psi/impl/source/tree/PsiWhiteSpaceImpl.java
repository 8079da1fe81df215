/* Stand-in for the IDE host: a white space leaf (spaces, indents, line breaks). */
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PsiWhiteSpaceImpl extends LeafPsiElement implements PsiWhiteSpace {
  public PsiWhiteSpaceImpl(@NotNull CharSequence text) { this(TokenType.WHITE_SPACE, text); }
  public PsiWhiteSpaceImpl(@NotNull IElementType type, @NotNull CharSequence text) { super(type, text); }

  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitWhiteSpace(this); }
}
