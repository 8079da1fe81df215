/* Stand-in for the IDE host: syntax nodes and PSI elements; here each element is its own node. */
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public final class SourceTreeToPsiMap {
  private SourceTreeToPsiMap() { }

  public static @Nullable PsiElement treeElementToPsi(@Nullable ASTNode element) { return element == null ? null : element.getPsi(); }
}
