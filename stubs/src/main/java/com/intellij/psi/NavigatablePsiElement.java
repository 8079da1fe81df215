/* Stand-in for the IDE host: a PSI element that can be shown in an editor. */
package com.intellij.psi;

public interface NavigatablePsiElement extends PsiElement, com.intellij.pom.Navigatable {
  @Override default void navigate(boolean requestFocus) { }
  @Override default boolean canNavigate() { return isValid(); }
  @Override default boolean canNavigateToSource() { return canNavigate(); }
}
