/* Stand-in for the IDE host: makes the gutter markers of elements; the fast pass asks each element, the slow
   pass gets all elements of the file at once (see LineMarkersEngine). */
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public interface LineMarkerProvider {
  @Nullable LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element);

  default void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements, @NotNull Collection<? super LineMarkerInfo<?>> result) { }
}
