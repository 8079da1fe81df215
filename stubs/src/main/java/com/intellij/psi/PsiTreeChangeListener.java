/* Stand-in for the IDE host: is told of changes of PSI trees. */
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

/**
 * This lacks IntelliJ's beforeChildAddition, beforeChildRemoval, beforeChildReplacement and
 * beforeChildMovement callbacks.
 */
public interface PsiTreeChangeListener extends EventListener {
  void beforeChildrenChange(@NotNull PsiTreeChangeEvent event);
  void beforePropertyChange(@NotNull PsiTreeChangeEvent event);
  void childAdded(@NotNull PsiTreeChangeEvent event);
  void childRemoved(@NotNull PsiTreeChangeEvent event);
  void childReplaced(@NotNull PsiTreeChangeEvent event);
  void childrenChanged(@NotNull PsiTreeChangeEvent event);
  void childMoved(@NotNull PsiTreeChangeEvent event);
  void propertyChanged(@NotNull PsiTreeChangeEvent event);
}
