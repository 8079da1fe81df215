/* Stand-in for the IDE host: a visitor that walks the whole subtree of an element, and may stop on the way. */
package com.intellij.psi;

public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
  private boolean myStopped;

  @Override public void visitElement(PsiElement element) {
    if (myStopped) return;
    for (PsiElement child = element.getFirstChild(); child != null && !myStopped; child = child.getNextSibling()) {
      child.accept(this);
    }
    elementFinished(element);
  }

  protected void elementFinished(PsiElement element) { }

  public void stopWalking() { myStopped = true; }
}
