/* Stand-in for the IDE host: a PSI element made by code, in no file (e.g. a documentation target). */
package com.intellij.psi.impl.light;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;

public abstract class LightElement extends PsiElementBase {
  protected final PsiManager myManager;
  private final Language myLanguage;

  protected LightElement(@NotNull PsiManager manager, @NotNull Language language) {
    myManager = manager;
    myLanguage = language;
  }

  @Override public @NotNull Language getLanguage() { return myLanguage; }
  @Override public PsiManager getManager() { return myManager; }
  @Override public PsiElement getParent() { return null; }
  @Override public boolean isValid() { return true; }
  @Override public abstract String toString();
}
