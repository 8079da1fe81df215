/* Stand-in for the IDE host: the manipulators of the elements known here: YAML scalars, JSON string literals,
   and any element as a whole (its text is re-parsed). */
package com.intellij.psi;

import com.intellij.json.psi.impl.JsonStringLiteralManipulator;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.impl.YAMLScalarManipulator;

public final class ElementManipulators {
  private static final ElementManipulator<PsiElement> WHOLE_TEXT = new ElementManipulator<>() {
    @Override public @Nullable PsiElement handleContentChange(@NotNull PsiElement element, @NotNull TextRange range, String newContent) {
      if (!(element instanceof TreeElement)) throw new UnsupportedOperationException("Cannot change the text of " + element);
      return ((TreeElement)element).replaceText(range.replace(element.getText(), newContent));
    }

    @Override public @NotNull TextRange getRangeInElement(@NotNull PsiElement element) { return new TextRange(0, element.getTextLength()); }
  };

  private ElementManipulators() { }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @Nullable ElementManipulator<T> getManipulator(@NotNull T element) {
    // Only YAML scalars, JSON string literals and tree elements get a manipulator here, and any
    // other tree element has its whole text replaced. IntelliJ instead looks up the manipulator
    // registered for the element's class through an extension point.
    if (element instanceof org.jetbrains.yaml.psi.YAMLScalar) return (ElementManipulator<T>)YAMLScalarManipulator.INSTANCE;
    if (element instanceof com.intellij.json.psi.JsonStringLiteral) return (ElementManipulator<T>)JsonStringLiteralManipulator.INSTANCE;
    if (element instanceof TreeElement) return (ElementManipulator<T>)WHOLE_TEXT;
    return null;
  }

  public static <T extends PsiElement> @NotNull ElementManipulator<T> getNotNullManipulator(@NotNull T element) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator == null) throw new IllegalStateException("No manipulator for " + element);
    return manipulator;
  }

  public static @NotNull TextRange getValueTextRange(@NotNull PsiElement element) {
    ElementManipulator<PsiElement> manipulator = getManipulator(element);
    return manipulator != null ? manipulator.getRangeInElement(element) : new TextRange(0, element.getTextLength());
  }

  public static @NotNull String getValueText(@NotNull PsiElement element) {
    return getValueTextRange(element).substring(element.getText());
  }

  public static <T extends PsiElement> T handleContentChange(@NotNull T element, @NotNull TextRange range, String newContent) {
    return getNotNullManipulator(element).handleContentChange(element, range, newContent);
  }

  public static <T extends PsiElement> T handleContentChange(@NotNull T element, String newContent) {
    ElementManipulator<T> manipulator = getNotNullManipulator(element);
    return manipulator.handleContentChange(element, manipulator.getRangeInElement(element), newContent);
  }
}
