/* Stand-in for the IDE host: changes the text between the quotes of a JSON string. */
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonStringLiteralManipulator implements ElementManipulator<JsonStringLiteral> {
  public static final JsonStringLiteralManipulator INSTANCE = new JsonStringLiteralManipulator();

  @Override public @Nullable JsonStringLiteral handleContentChange(@NotNull JsonStringLiteral element, @NotNull TextRange range, String newContent) {
    PsiElement leaf = element.getFirstChild();
    // No range check here; the leaf is rewritten in place and the same element is returned,
    // whereas IntelliJ asserts the range and replaces the literal.
    if (leaf instanceof LeafPsiElement) ((LeafPsiElement)leaf).replaceWithText(range.replace(element.getText(), newContent));
    return element;
  }

  @Override public @NotNull TextRange getRangeInElement(@NotNull JsonStringLiteral element) {
    int length = element.getTextLength();
    return length >= 2 ? new TextRange(1, length - 1) : new TextRange(0, length);
  }
}
