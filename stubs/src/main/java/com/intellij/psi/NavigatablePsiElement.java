/* Stand-in for the IDE host: a PSI element that can be shown in an editor. */
package com.intellij.psi;

public interface NavigatablePsiElement extends PsiElement {
  default void navigate(boolean requestFocus) { }
  default boolean canNavigate() { return isValid(); }
  default boolean canNavigateToSource() { return canNavigate(); }
}
