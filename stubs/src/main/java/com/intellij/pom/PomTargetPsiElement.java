/* Stand-in for the IDE host: the PSI element that stands for a PomTarget (see PomService). */
package com.intellij.pom;

import com.intellij.psi.NavigatablePsiElement;
import org.jetbrains.annotations.NotNull;

public interface PomTargetPsiElement extends NavigatablePsiElement {
  @NotNull PomTarget getTarget();
}
