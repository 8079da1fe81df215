/* Stand-in for the IDE host: a node of a syntax tree; here every PSI element is its own node. */
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ASTNode extends UserDataHolder {
  ASTNode[] EMPTY_ARRAY = new ASTNode[0];

  @NotNull IElementType getElementType();
  @NotNull String getText();
  int getStartOffset();
  int getTextLength();
  @NotNull TextRange getTextRange();
  @Nullable ASTNode getTreeParent();
  @Nullable ASTNode getFirstChildNode();
  @Nullable ASTNode getTreeNext();
  ASTNode @NotNull [] getChildren(@Nullable TokenSet filter);
  PsiElement getPsi();
  <T extends PsiElement> T getPsi(@NotNull Class<T> clazz);
}
