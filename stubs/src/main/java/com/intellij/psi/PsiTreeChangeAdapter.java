/* Stand-in for the IDE host: a PSI tree change listener that does nothing unless told to. */
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiTreeChangeAdapter implements PsiTreeChangeListener {
  @Override public void beforeChildrenChange(@NotNull PsiTreeChangeEvent event) { }
  @Override public void beforePropertyChange(@NotNull PsiTreeChangeEvent event) { }
  @Override public void childAdded(@NotNull PsiTreeChangeEvent event) { }
  @Override public void childRemoved(@NotNull PsiTreeChangeEvent event) { }
  @Override public void childReplaced(@NotNull PsiTreeChangeEvent event) { }
  @Override public void childrenChanged(@NotNull PsiTreeChangeEvent event) { }
  @Override public void childMoved(@NotNull PsiTreeChangeEvent event) { }
  @Override public void propertyChanged(@NotNull PsiTreeChangeEvent event) { }
}
