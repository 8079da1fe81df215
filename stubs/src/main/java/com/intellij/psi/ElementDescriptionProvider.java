/* Stand-in for the IDE host: describes an element for a location (registered in plugin.xml). */
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ElementDescriptionProvider {
  @Nullable String getElementDescription(@NotNull PsiElement element, @NotNull ElementDescriptionLocation location);
}
