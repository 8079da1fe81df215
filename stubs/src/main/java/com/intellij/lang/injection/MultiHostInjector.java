/* Stand-in for the IDE host: injects other languages into elements of the kinds it names (registered in plugin.xml). */
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface MultiHostInjector {
  void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context);
  @NotNull List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
