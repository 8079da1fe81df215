/* Stand-in for the IDE host: where contributors put their providers, each with the pattern of the elements it
   serves and a priority (higher first). */
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;
import org.jetbrains.annotations.NotNull;

public abstract class PsiReferenceRegistrar {
  public static final double DEFAULT_PRIORITY = 0.0;

  public void registerReferenceProvider(@NotNull ElementPattern<? extends PsiElement> pattern, @NotNull PsiReferenceProvider provider) {
    registerReferenceProvider(pattern, provider, DEFAULT_PRIORITY);
  }

  public abstract void registerReferenceProvider(@NotNull ElementPattern<? extends PsiElement> pattern, @NotNull PsiReferenceProvider provider, double priority);
}
