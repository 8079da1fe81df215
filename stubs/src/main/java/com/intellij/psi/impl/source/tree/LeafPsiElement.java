/* Stand-in for the IDE host: a leaf of a PSI tree (a token) with its text. */
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.LighterASTTokenNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class LeafPsiElement extends TreeElement implements LighterASTTokenNode {
  private String myText;

  public LeafPsiElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type);
    myText = text.toString();
  }

  @Override public @NotNull String getText() { return myText; }
  @Override public int getTextLength() { return myText.length(); }

  /** Changes the text of this leaf in place and tells the file. */
  public @NotNull LeafPsiElement replaceWithText(@NotNull String newText) {
    TreeElement root = getRoot();
    PsiFileImpl file = root instanceof PsiFileImpl ? (PsiFileImpl)root : null;
    if (file != null) file.beforePsiChange(this);
    myText = newText;
    if (myParent != null) myParent.invalidateCaches();
    subtreeChanged();
    if (file != null) file.afterPsiChange(myParent != null ? myParent : this);
    return this;
  }

  @Override public @NotNull PsiElement replaceText(@NotNull String newText) { return replaceWithText(newText); }

  @Override public String toString() { return getClass().getSimpleName() + "(" + getElementType() + ")"; }
}
