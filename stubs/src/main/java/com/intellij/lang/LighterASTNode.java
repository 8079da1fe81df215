/* Stand-in for the IDE host: a light view of a syntax tree node (type and offsets). */
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface LighterASTNode {
  LighterASTNode[] EMPTY_ARRAY = new LighterASTNode[0];

  @NotNull IElementType getTokenType();
  int getStartOffset();
  int getEndOffset();
  default int getTextLength() { return getEndOffset() - getStartOffset(); }
}
