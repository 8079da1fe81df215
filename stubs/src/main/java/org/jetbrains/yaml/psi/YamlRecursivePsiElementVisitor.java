/* Stand-in for the IDE host: a YAML visitor that goes on into the children of each element it visits. */
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveVisitor;

public abstract class YamlRecursivePsiElementVisitor extends YamlPsiElementVisitor implements PsiRecursiveVisitor {
  @Override public void visitElement(PsiElement element) {
    super.visitElement(element);
    element.acceptChildren(this);
  }
}
