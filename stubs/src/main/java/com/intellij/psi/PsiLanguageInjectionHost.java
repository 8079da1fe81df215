/* Stand-in for the IDE host: an element whose text can hold text of another language. */
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiLanguageInjectionHost extends PsiElement {
  boolean isValidHost();
  PsiLanguageInjectionHost updateText(@NotNull String text);
  @NotNull LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper();
}
