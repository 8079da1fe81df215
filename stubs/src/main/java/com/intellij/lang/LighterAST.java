/* Stand-in for the IDE host: a light syntax tree over a parsed file: its root and each node's children. */
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class LighterAST {
  private final CharSequence myText;

  protected LighterAST(@NotNull CharSequence text) { myText = text; }

  public @NotNull CharSequence getText() { return myText; }
  public abstract @NotNull LighterASTNode getRoot();
  public abstract @Nullable LighterASTNode getParent(@NotNull LighterASTNode node);
  public abstract @NotNull List<LighterASTNode> getChildren(@NotNull LighterASTNode parent);
}
