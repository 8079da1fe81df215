/* Stand-in for the IDE host: makes PSI files from text (not on disk). */
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiFileFactoryImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiFileFactory {
  public static @NotNull PsiFileFactory getInstance(@NotNull Project project) { return PsiFileFactoryImpl.getInstanceImpl(project); }

  public abstract @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text);
  public abstract @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text, long modificationStamp, boolean eventSystemEnabled);
  public abstract @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text);
  public abstract @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text, boolean eventSystemEnabled, boolean markAsCopy);
  public abstract @NotNull PsiFile createFileFromText(@NotNull Language language, @NotNull CharSequence text);
  public abstract @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull String text);
}
