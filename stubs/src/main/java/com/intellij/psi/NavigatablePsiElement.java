/* Stand-in for the IDE host: a PSI element that can be shown in an editor. */
package com.intellij.psi;

import com.intellij.navigation.ItemPresentation;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public interface NavigatablePsiElement extends PsiElement, com.intellij.pom.Navigatable {
  @Override default void navigate(boolean requestFocus) { }
  @Override default boolean canNavigate() { return isValid(); }
  @Override default boolean canNavigateToSource() { return canNavigate(); }

  /** How the element is shown in lists and trees: its name (a YAML key's text) when it has one, else its text. */
  default @Nullable ItemPresentation getPresentation() {
    NavigatablePsiElement element = this;
    return new ItemPresentation() {
      @Override public @Nullable String getPresentableText() {
        String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
        return name != null ? name : element.getText();
      }

      @Override public @Nullable Icon getIcon(boolean unused) { return element.getIcon(0); }
    };
  }
}
