/* Stand-in for the IDE host: a reference from a range of a PSI element to another element. */
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  @NotNull PsiElement getElement();
  @NotNull TextRange getRangeInElement();
  @Nullable PsiElement resolve();
  boolean isReferenceTo(@NotNull PsiElement element);
  default Object @NotNull [] getVariants() { return new Object[0]; }
  default @NotNull TextRange getAbsoluteRange() { return getRangeInElement().shiftRight(getElement().getTextRange().getStartOffset()); }
}
