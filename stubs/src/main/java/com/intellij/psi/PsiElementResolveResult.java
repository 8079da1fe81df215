/* Stand-in for the IDE host: a resolve result that holds its target element. */
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;
  private final boolean myValidResult;

  public PsiElementResolveResult(@NotNull PsiElement element) { this(element, true); }

  public PsiElementResolveResult(@NotNull PsiElement element, boolean validResult) {
    myElement = element;
    myValidResult = validResult;
  }

  @Override public @NotNull PsiElement getElement() { return myElement; }
  @Override public boolean isValidResult() { return myValidResult; }

  public static ResolveResult @NotNull [] createResults(@NotNull Collection<? extends PsiElement> elements) {
    // An empty collection gives a new zero-length array on each call in this stub, whereas the
    // IDE's class returns the shared ResolveResult.EMPTY_ARRAY.
    ResolveResult[] results = new ResolveResult[elements.size()];
    int i = 0;
    for (PsiElement element : elements) results[i++] = new PsiElementResolveResult(element);
    return results;
  }

  public static ResolveResult @NotNull [] createResults(PsiElement @NotNull ... elements) {
    ResolveResult[] results = new ResolveResult[elements.length];
    for (int i = 0; i < elements.length; i++) results[i] = new PsiElementResolveResult(elements[i]);
    return results;
  }

  @Override public boolean equals(Object o) {
    return o instanceof PsiElementResolveResult && ((PsiElementResolveResult)o).myElement.equals(myElement) && ((PsiElementResolveResult)o).myValidResult == myValidResult;
  }

  @Override public int hashCode() { return myElement.hashCode() * 31 + (myValidResult ? 1 : 0); }
  @Override public String toString() { return "PsiElementResolveResult(" + myElement + ")"; }
}
