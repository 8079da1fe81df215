/* Stand-in for the IDE host: gives icons of PSI elements (extension com.intellij.iconProvider). */
package com.intellij.ide;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class IconProvider {
  public static final String EP_NAME = "com.intellij.iconProvider";

  public abstract @Nullable Icon getIcon(@NotNull PsiElement element, int flags);
}
