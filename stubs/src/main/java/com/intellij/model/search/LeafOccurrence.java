/* Stand-in for the IDE host: a found word: the leaf it starts in, and where in that leaf. */
package com.intellij.model.search;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public record LeafOccurrence(@NotNull PsiElement scope, @NotNull PsiElement start, int offsetInStart) {
  public @NotNull PsiElement getStart() { return start; }
}
