// Stand-in for the IDE host: factory of the PSI patterns.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PlatformPatterns extends StandardPatterns {
  public static @NotNull PsiElementPattern.Capture<PsiElement> psiElement() {
    return new PsiElementPattern.Capture<>(PsiElement.class);
  }

  public static @NotNull PsiElementPattern.Capture<PsiElement> psiElement(@NotNull IElementType type) {
    return psiElement().withElementType(type);
  }

  public static <T extends PsiElement> @NotNull PsiElementPattern.Capture<T> psiElement(@NotNull Class<T> aClass) {
    return new PsiElementPattern.Capture<>(aClass);
  }

  /**
   * Gives a PsiElementPattern; the IDE gives a PsiFilePattern, with file conditions.
   */
  public static @NotNull PsiElementPattern.Capture<PsiFile> psiFile() {
    return new PsiElementPattern.Capture<>(PsiFile.class);
  }
}
