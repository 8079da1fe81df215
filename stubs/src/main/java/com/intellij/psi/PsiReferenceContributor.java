/* Stand-in for the IDE host: registers reference providers (registered in plugin.xml per language under
   com.intellij.psi.referenceContributor); ReferenceProvidersRegistry runs them. */
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiReferenceContributor {
  public abstract void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar);
}
