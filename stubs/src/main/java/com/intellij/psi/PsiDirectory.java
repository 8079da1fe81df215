/* Stand-in for the IDE host: the PSI of a directory: its files and subdirectories. */
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  @Override @NotNull VirtualFile getVirtualFile();
  @Nullable PsiDirectory getParentDirectory();
  PsiDirectory @NotNull [] getSubdirectories();
  PsiFile @NotNull [] getFiles();
  @Nullable PsiFile findFile(@NotNull String name);
  @NotNull PsiFile createFile(@NotNull String name);
}
