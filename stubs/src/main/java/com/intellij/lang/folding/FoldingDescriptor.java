/* Stand-in for the IDE host: a region of a file that can be folded, with its node and placeholder. */
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FoldingDescriptor {
  public static final FoldingDescriptor[] EMPTY_ARRAY = new FoldingDescriptor[0];

  private final ASTNode myElement;
  private final TextRange myRange;
  private String myPlaceholderText;

  public FoldingDescriptor(@NotNull ASTNode node, @NotNull TextRange range) {
    myElement = node;
    myRange = range;
  }

  public FoldingDescriptor(@NotNull PsiElement element, @NotNull TextRange range) { this(element.getNode(), range); }

  /**
   * Keeps only the placeholder: the group, collapsed-by-default flag and dependencies are ignored,
   * whereas IntelliJ's FoldingDescriptor stores them and exposes them.
   */
  public FoldingDescriptor(@NotNull ASTNode node, @NotNull TextRange range, @Nullable com.intellij.openapi.editor.FoldingGroup group,
                           @NotNull String placeholderText, @Nullable Boolean collapsedByDefault, @NotNull java.util.Set<Object> dependencies) {
    this(node, range);
    myPlaceholderText = placeholderText;
  }

  public @NotNull ASTNode getElement() { return myElement; }
  public @NotNull TextRange getRange() { return myRange; }
  public @Nullable String getPlaceholderText() { return myPlaceholderText; }
  @Override public String toString() { return myRange + " for " + myElement; }
}
