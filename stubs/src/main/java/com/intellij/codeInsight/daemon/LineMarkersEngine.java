/* Stand-in for the IDE host: runs a line marker provider over a file the way the host's passes do: the fast
   pass asks every element (depth first), the slow pass gets the list of all elements. */
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class LineMarkersEngine {
  private LineMarkersEngine() { }

  public static @NotNull List<LineMarkerInfo<?>> collect(@NotNull LineMarkerProvider provider, @NotNull PsiFile file) {
    List<PsiElement> elements = new ArrayList<>();
    collect(file, elements);
    List<LineMarkerInfo<?>> result = new ArrayList<>();
    for (PsiElement element : elements) {
      LineMarkerInfo<?> info = provider.getLineMarkerInfo(element);
      if (info != null) result.add(info);
    }
    provider.collectSlowLineMarkers(elements, result);
    result.sort(Comparator.comparingInt(info -> info.startOffset));
    return result;
  }

  private static void collect(@NotNull PsiElement element, @NotNull List<PsiElement> into) {
    into.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, into);
    }
  }
}
