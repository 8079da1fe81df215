/* Stand-in for the IDE host: a light view of a token (a leaf) with its text. */
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public interface LighterASTTokenNode extends LighterASTNode {
  @NotNull CharSequence getText();
}
