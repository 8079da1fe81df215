/* Stand-in for the IDE host: visits PSI elements; each element calls the visit method of its kind. */
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() { };

  public void visitElement(PsiElement element) { }
  public void visitFile(PsiFile file) { visitElement(file); }
  public void visitDirectory(PsiDirectory dir) { visitElement(dir); }
  public void visitComment(PsiComment comment) { visitElement(comment); }
  public void visitWhiteSpace(PsiWhiteSpace space) { visitElement(space); }
  public void visitErrorElement(PsiErrorElement element) { visitElement(element); }
  public void visitPlainText(PsiPlainText content) { visitElement(content); }
}
