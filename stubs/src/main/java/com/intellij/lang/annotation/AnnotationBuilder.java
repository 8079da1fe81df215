/* Stand-in for the IDE host: builds one annotation; create() puts it into its holder. */
package com.intellij.lang.annotation;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Offers only a subset of IntelliJ's AnnotationBuilder, without withFix or enforcedTextAttributes.
 */
public interface AnnotationBuilder {
  @NotNull AnnotationBuilder range(@NotNull TextRange range);
  @NotNull AnnotationBuilder range(@NotNull ASTNode element);
  @NotNull AnnotationBuilder range(@NotNull PsiElement element);
  @NotNull AnnotationBuilder afterEndOfLine();
  @NotNull AnnotationBuilder fileLevel();
  @NotNull AnnotationBuilder highlightType(@NotNull ProblemHighlightType highlightType);
  @NotNull AnnotationBuilder tooltip(@NotNull String tooltip);
  @NotNull AnnotationBuilder textAttributes(@NotNull TextAttributesKey enforcedAttributes);
  void create();
}
