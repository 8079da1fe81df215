/* Stand-in for the IDE host: gives the icons of the PSI elements that stand for reference targets (an IconProvider). */
package com.intellij.pom;

import com.intellij.ide.IconProvider;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class PomIconProvider extends IconProvider {
  @Override
  public final @Nullable Icon getIcon(@NotNull PsiElement element, int flags) {
    return element instanceof PomTargetPsiElement ? getIcon(((PomTargetPsiElement)element).getTarget(), flags) : null;
  }

  public abstract @Nullable Icon getIcon(@NotNull PomTarget target, int flags);
}
