/* Stand-in for the IDE host: gives the icons of the PSI elements that stand for reference targets. (In the host
   it is an IconProvider; that class is not in the stand-in yet.) */
package com.intellij.pom;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class PomIconProvider {
  public final @Nullable Icon getIcon(@NotNull PsiElement element, int flags) {
    return element instanceof PomTargetPsiElement ? getIcon(((PomTargetPsiElement)element).getTarget(), flags) : null;
  }

  public abstract @Nullable Icon getIcon(@NotNull PomTarget target, int flags);
}
