/* Stand-in for the IDE host: the base of language folding builders: the language's own regions, placeholders
   and default states. */
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomFoldingBuilder extends FoldingBuilderEx {
  /**
   * Only the language's own regions are collected here; IntelliJ's CustomFoldingBuilder also adds
   * custom region comments such as //region ... //endregion, which are not folded here.
   */
  @Override public final FoldingDescriptor @NotNull [] buildFoldRegions(@NotNull PsiElement root, @NotNull Document document, boolean quick) {
    List<FoldingDescriptor> descriptors = new ArrayList<>();
    buildLanguageFoldRegions(descriptors, root, document, quick);
    return descriptors.toArray(FoldingDescriptor.EMPTY_ARRAY);
  }

  protected abstract void buildLanguageFoldRegions(@NotNull List<FoldingDescriptor> descriptors, @NotNull PsiElement root,
                                                   @NotNull Document document, boolean quick);

  protected abstract String getLanguagePlaceholderText(@NotNull ASTNode node, @NotNull TextRange range);

  protected abstract boolean isRegionCollapsedByDefault(@NotNull ASTNode node);

  @Override public final @Nullable String getPlaceholderText(@NotNull ASTNode node, @NotNull TextRange range) {
    return getLanguagePlaceholderText(node, range);
  }

  @Override public final String getPlaceholderText(@NotNull ASTNode node) { return "..."; }

  @Override public final boolean isCollapsedByDefault(@NotNull ASTNode node) { return isRegionCollapsedByDefault(node); }
}
