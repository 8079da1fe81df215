/* Stand-in for the IDE host: the PSI views of one file: one PSI tree per language of the file. */
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

public interface FileViewProvider extends UserDataHolder {
  @NotNull PsiManager getManager();
  @NotNull VirtualFile getVirtualFile();
  @Nullable Document getDocument();
  @NotNull CharSequence getContents();
  @NotNull Language getBaseLanguage();
  @NotNull Set<Language> getLanguages();
  @Nullable PsiFile getPsi(@NotNull Language target);
  @NotNull List<PsiFile> getAllFiles();
  default boolean hasLanguage(@NotNull Language language) { return getLanguages().contains(language); }
  boolean isPhysical();
  boolean isEventSystemEnabled();
  long getModificationStamp();
  @Nullable PsiElement findElementAt(int offset);
  @Nullable PsiElement findElementAt(int offset, @NotNull Language language);
  @Nullable PsiReference findReferenceAt(int offset);
  @NotNull FileType getFileType();
}
