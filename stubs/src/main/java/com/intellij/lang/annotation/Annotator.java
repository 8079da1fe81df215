/* Stand-in for the IDE host: highlights PSI elements of a language (registered in plugin.xml under
   com.intellij.annotator); it is called for each element of a file. */
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface Annotator {
  void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder);
}
