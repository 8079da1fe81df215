/* Stand-in for the IDE host: changes the value part of an element (e.g. the text inside quotes). */
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ElementManipulator<T extends PsiElement> {
  @Nullable T handleContentChange(@NotNull T element, @NotNull TextRange range, String newContent);
  default @Nullable T handleContentChange(@NotNull T element, String newContent) {
    return handleContentChange(element, getRangeInElement(element), newContent);
  }
  @NotNull TextRange getRangeInElement(@NotNull T element);
}
