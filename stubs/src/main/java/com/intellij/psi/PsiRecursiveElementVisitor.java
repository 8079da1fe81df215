/* Stand-in for the IDE host: a visitor that visits an element and then, recursively, its children. */
package com.intellij.psi;

public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
  @Override public void visitElement(PsiElement element) { element.acceptChildren(this); }
}
