/* Stand-in for the IDE host: a PSI element as a usage target; finding its usages runs find usages on it. */
package com.intellij.find.findUsages;

import com.intellij.find.FindManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.usages.UsageTarget;
import org.jetbrains.annotations.NotNull;

public class PsiElement2UsageTargetAdapter implements UsageTarget {
  private final PsiElement myElement;

  public PsiElement2UsageTargetAdapter(@NotNull PsiElement element, boolean highlightUsages) {
    myElement = element;
  }

  public PsiElement2UsageTargetAdapter(@NotNull PsiElement element) { this(element, true); }

  public @NotNull PsiElement getElement() { return myElement; }

  @Override
  public void findUsages() { FindManager.getInstance(myElement.getProject()).findUsages(myElement); }

  @Override
  public boolean isValid() { return myElement.isValid(); }

  @Override
  public String getName() { return myElement instanceof PsiNamedElement named ? named.getName() : myElement.getText(); }
}
