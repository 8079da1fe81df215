/* Stand-in for the IDE host: the light view of a parsed file's tree (the tree's nodes are their own light nodes). */
package com.intellij.lang;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TreeBackedLighterAST extends LighterAST {
  private final FileASTNode myRoot;

  public TreeBackedLighterAST(@NotNull FileASTNode root) {
    super(root.getText());
    myRoot = root;
  }

  @Override public @NotNull LighterASTNode getRoot() { return (LighterASTNode)myRoot; }

  @Override public @Nullable LighterASTNode getParent(@NotNull LighterASTNode node) {
    ASTNode parent = ((ASTNode)node).getTreeParent();
    return parent instanceof LighterASTNode ? (LighterASTNode)parent : null;
  }

  @Override public @NotNull List<LighterASTNode> getChildren(@NotNull LighterASTNode parent) {
    List<LighterASTNode> result = new ArrayList<>();
    if (parent instanceof CompositePsiElement) {
      ((CompositePsiElement)parent).getFirstChild(); // a file parses its current text first
      for (TreeElement child : ((CompositePsiElement)parent).rawChildren()) result.add(child);
    }
    return result;
  }
}
