/* Stand-in for the IDE host: finds the foldable regions of a file (registered in plugin.xml per language). */
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FoldingBuilder {
  FoldingDescriptor @NotNull [] buildFoldRegions(@NotNull ASTNode node, @NotNull Document document);
  @Nullable String getPlaceholderText(@NotNull ASTNode node);
  boolean isCollapsedByDefault(@NotNull ASTNode node);
}
