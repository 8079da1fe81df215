/* Stand-in for the IDE host: a folding builder that works on PSI and knows each region's range. */
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FoldingBuilderEx implements FoldingBuilder {
  public abstract FoldingDescriptor @NotNull [] buildFoldRegions(@NotNull PsiElement root, @NotNull Document document, boolean quick);

  @Override public FoldingDescriptor @NotNull [] buildFoldRegions(@NotNull ASTNode node, @NotNull Document document) {
    return buildFoldRegions(node.getPsi(), document, false);
  }

  public @Nullable String getPlaceholderText(@NotNull ASTNode node, @NotNull TextRange range) { return getPlaceholderText(node); }

  public boolean isCollapsedByDefault(@NotNull FoldingDescriptor descriptor) { return isCollapsedByDefault(descriptor.getElement()); }
}
