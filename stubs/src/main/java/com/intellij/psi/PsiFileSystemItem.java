/* Stand-in for the IDE host: a PSI file or directory. */
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface PsiFileSystemItem extends PsiNamedElement, NavigatablePsiElement {
  @Override @NotNull String getName();
  VirtualFile getVirtualFile();
  boolean isDirectory();
  @Override PsiFileSystemItem getParent();
}
