/* Stand-in for the IDE host: the base of PSI elements that are not parts of a parsed tree (directories,
   light elements): the navigation and editing members in their plainest form. */
package com.intellij.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiElementBase extends UserDataHolderBase implements NavigatablePsiElement {
  @Override public @NotNull Project getProject() { return getManager().getProject(); }
  @Override public PsiElement @NotNull [] getChildren() { return PsiElement.EMPTY_ARRAY; }
  @Override public PsiElement getFirstChild() { PsiElement[] c = getChildren(); return c.length == 0 ? null : c[0]; }
  @Override public PsiElement getLastChild() { PsiElement[] c = getChildren(); return c.length == 0 ? null : c[c.length - 1]; }

  private PsiElement sibling(int delta) {
    PsiElement parent = getParent();
    if (parent == null) return null;
    PsiElement[] children = parent.getChildren();
    for (int i = 0; i < children.length; i++) {
      if (children[i] == this) return i + delta >= 0 && i + delta < children.length ? children[i + delta] : null;
    }
    return null;
  }

  @Override public PsiElement getNextSibling() { return sibling(1); }
  @Override public PsiElement getPrevSibling() { return sibling(-1); }
  @Override public PsiFile getContainingFile() { PsiElement parent = getParent(); return parent == null ? null : parent.getContainingFile(); }
  @Override public TextRange getTextRange() { String text = getText(); return text == null ? null : new TextRange(0, text.length()); }
  @Override public int getStartOffsetInParent() { return 0; }
  @Override public int getTextLength() { String text = getText(); return text == null ? 0 : text.length(); }
  @Override public @Nullable PsiElement findElementAt(int offset) { return null; }
  @Override public @Nullable PsiReference findReferenceAt(int offset) { return null; }
  @Override public int getTextOffset() { TextRange range = getTextRange(); return range == null ? -1 : range.getStartOffset(); }
  @Override public String getText() { return null; }
  @Override public char @NotNull [] textToCharArray() { String text = getText(); return text == null ? new char[0] : text.toCharArray(); }
  @Override public PsiElement getNavigationElement() { return this; }
  @Override public PsiElement getOriginalElement() { return this; }
  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitElement(this); }
  /**
   * The IDE gives a clone here; this stub gives the same element, so a caller that changes the
   * copy changes nothing of its own, and the editing methods here all throw anyway.
   */
  @Override public PsiElement copy() { return this; }
  @Override public PsiElement add(@NotNull PsiElement element) { throw unsupported(); }
  @Override public PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) { throw unsupported(); }
  @Override public PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) { throw unsupported(); }
  @Override public PsiElement addRange(PsiElement first, PsiElement last) { throw unsupported(); }
  @Override public PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor) { throw unsupported(); }
  @Override public void delete() { throw unsupported(); }
  @Override public void deleteChildRange(PsiElement first, PsiElement last) { throw unsupported(); }
  @Override public PsiElement replace(@NotNull PsiElement newElement) { throw unsupported(); }
  @Override public boolean isValid() { return true; }
  @Override public boolean isWritable() { return false; }
  @Override public @Nullable PsiReference getReference() { return null; }
  @Override public PsiReference @NotNull [] getReferences() { return PsiReference.EMPTY_ARRAY; }
  @Override public ASTNode getNode() { return null; }
  @Override public boolean isPhysical() { return false; }
  @Override public boolean isEquivalentTo(PsiElement another) { return this == another; }
  @Override public PsiElement getContext() { return getParent(); }

  /**
   * The IDE's base element throws IncorrectOperationException from its editing methods; this stub
   * throws UnsupportedOperationException, so callers catching only the IDE's exception will not
   * catch it.
   */
  protected UnsupportedOperationException unsupported() { return new UnsupportedOperationException(getClass().getSimpleName() + " cannot be changed"); }
}
