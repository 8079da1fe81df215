/* Stand-in for the IDE host: walks a tree from its root, parents before or after their children. */
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class JBTreeTraverser<T> {
  private final T root;
  private final Function<? super T, ? extends Iterable<? extends T>> children;

  public JBTreeTraverser(T root, @NotNull Function<? super T, ? extends Iterable<? extends T>> children) {
    this.root = root;
    this.children = children;
  }

  /** Every node under the root (the root included), each parent before its children. */
  public @NotNull List<T> preOrderDfsTraversal() {
    List<T> result = new ArrayList<>();
    if (root != null) walk(root, result, true);
    return result;
  }

  /** Every node under the root (the root included), each parent after its children. */
  public @NotNull List<T> postOrderDfsTraversal() {
    List<T> result = new ArrayList<>();
    if (root != null) walk(root, result, false);
    return result;
  }

  private void walk(T node, List<T> result, boolean parentFirst) {
    if (parentFirst) result.add(node);
    for (T child : children.apply(node)) walk(child, result, parentFirst);
    if (!parentFirst) result.add(node);
  }
}
