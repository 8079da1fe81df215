/* Stand-in for the IDE host: tells whether two PSI elements are the same code: the same element, or elements of
   the same kind whose children are equivalent in turn, leaves comparing their text; white space is skipped. */
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.List;

public final class PsiEquivalenceUtil {
  private PsiEquivalenceUtil() { }

  public static boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    if (element1 == element2) return true;
    if (element1 == null || element2 == null) return false;
    if (element1.getClass() != element2.getClass()) return false;
    List<PsiElement> children1 = children(element1);
    List<PsiElement> children2 = children(element2);
    if (children1.isEmpty() && children2.isEmpty()) return element1.getText().equals(element2.getText());
    if (children1.size() != children2.size()) return false;
    for (int i = 0; i < children1.size(); i++) {
      if (!areElementsEquivalent(children1.get(i), children2.get(i))) return false;
    }
    return true;
  }

  private static List<PsiElement> children(PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof PsiWhiteSpace)) result.add(child);
    }
    return result;
  }
}
