/* Stand-in for the IDE host: renders PSI elements by their name (or text) and their file. */
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;

public class DefaultPsiElementCellRenderer extends PsiElementListCellRenderer<PsiElement> {
  public DefaultPsiElementCellRenderer() { }

  @Override
  public String getElementText(PsiElement element) {
    if (element == null) return "";
    if (element instanceof PsiNamedElement named && named.getName() != null) return named.getName();
    return element.getText();
  }

  @Override
  protected @Nullable String getContainerText(PsiElement element, String name) {
    PsiFile file = element == null ? null : element.getContainingFile();
    // Here this is just the file name in parentheses; IntelliJ takes the container text from the
    // symbol presentation.
    return file == null || file == element ? null : "(" + file.getName() + ")";
  }
}
