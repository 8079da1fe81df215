/* Stand-in for the IDE host: an element of a program's syntax tree (PSI), with its text range in the file. */
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement extends UserDataHolder, Iconable {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  @NotNull Project getProject();
  @NotNull Language getLanguage();
  PsiManager getManager();
  PsiElement @NotNull [] getChildren();
  PsiElement getParent();
  PsiElement getFirstChild();
  PsiElement getLastChild();
  PsiElement getNextSibling();
  PsiElement getPrevSibling();
  PsiFile getContainingFile();
  TextRange getTextRange();
  int getStartOffsetInParent();
  int getTextLength();
  @Nullable PsiElement findElementAt(int offset);
  @Nullable PsiReference findReferenceAt(int offset);
  int getTextOffset();
  String getText();
  char @NotNull [] textToCharArray();
  PsiElement getNavigationElement();
  PsiElement getOriginalElement();
  void accept(@NotNull PsiElementVisitor visitor);
  PsiElement copy();
  PsiElement add(@NotNull PsiElement element);
  PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor);
  PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor);
  PsiElement addRange(PsiElement first, PsiElement last);
  PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor);
  void delete();
  void deleteChildRange(PsiElement first, PsiElement last);
  PsiElement replace(@NotNull PsiElement newElement);
  boolean isValid();
  boolean isWritable();
  @Nullable PsiReference getReference();
  PsiReference @NotNull [] getReferences();
  ASTNode getNode();
  boolean isPhysical();
  boolean isEquivalentTo(PsiElement another);
  PsiElement getContext();
  /**
   * This gives null unless a class overrides it. In IntelliJ, PsiElement has no such default, and
   * element classes supply their own icon.
   */
  @Override default @Nullable javax.swing.Icon getIcon(int flags) { return null; }
}
