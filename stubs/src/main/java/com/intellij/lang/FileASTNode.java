/* Stand-in for the IDE host: the syntax node of a whole file. */
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public interface FileASTNode extends ASTNode {
  @NotNull LighterAST getLighterAST();
}
