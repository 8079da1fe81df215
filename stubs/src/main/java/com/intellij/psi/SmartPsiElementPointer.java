/* Stand-in for the IDE host: points to a PSI element across re-parses of its file. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SmartPsiElementPointer<E extends PsiElement> {
  @Nullable E getElement();
  @Nullable PsiFile getContainingFile();
  @NotNull Project getProject();
  VirtualFile getVirtualFile();
}
