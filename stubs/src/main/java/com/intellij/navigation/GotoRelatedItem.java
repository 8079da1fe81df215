/* Stand-in for the IDE host: an item of "go to related": an element, with a group name. */
package com.intellij.navigation;

import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GotoRelatedItem {
  private final PsiElement myElement;
  private final String myGroup;

  public GotoRelatedItem(@NotNull PsiElement element, @NotNull String group) {
    myElement = element;
    myGroup = group;
  }

  public GotoRelatedItem(@NotNull PsiElement element) { this(element, ""); }

  public @NotNull String getGroup() { return myGroup; }

  public @Nullable PsiElement getElement() { return myElement; }

  public void navigate() {
    if (myElement instanceof NavigatablePsiElement navigatable) navigatable.navigate(true);
  }
}
