/* Stand-in for the IDE host: the PSI of a project's files and directories. */
package com.intellij.psi;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.util.PsiModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiManager extends UserDataHolderBase {
  public static @NotNull PsiManager getInstance(@NotNull Project project) { return PsiManagerImpl.getInstanceImpl(project); }

  public abstract @NotNull Project getProject();
  public abstract @Nullable PsiFile findFile(@NotNull VirtualFile file);
  public abstract @Nullable FileViewProvider findViewProvider(@NotNull VirtualFile file);
  public abstract @Nullable PsiDirectory findDirectory(@NotNull VirtualFile file);
  public abstract boolean areElementsEquivalent(@Nullable PsiElement element1, @Nullable PsiElement element2);
  public abstract void addPsiTreeChangeListener(@NotNull PsiTreeChangeListener listener);
  public abstract void addPsiTreeChangeListener(@NotNull PsiTreeChangeListener listener, @NotNull Disposable parentDisposable);
  public abstract @NotNull PsiModificationTracker getModificationTracker();
  public abstract boolean isInProject(@NotNull PsiElement element);
  public abstract void reloadFromDisk(@NotNull PsiFile file);
  /**
   * Here the manager counts as disposed exactly when its project is; in IntelliJ this method is
   * abstract.
   */
  public boolean isDisposed() { return getProject().isDisposed(); }
}
