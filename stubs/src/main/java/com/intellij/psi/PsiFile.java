/* Stand-in for the IDE host: the PSI tree of one file (the root element). */
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  @Override VirtualFile getVirtualFile();
  @Nullable PsiDirectory getContainingDirectory();
  @Override @Nullable PsiDirectory getParent();
  long getModificationStamp();
  @NotNull PsiFile getOriginalFile();
  @NotNull FileType getFileType();
  @NotNull FileViewProvider getViewProvider();
  PsiFile @NotNull [] getPsiRoots();
  void subtreeChanged();
  default void clearCaches() { }
}
