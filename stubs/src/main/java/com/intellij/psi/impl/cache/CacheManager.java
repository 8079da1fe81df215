/* Stand-in for the IDE host: finds the files of a scope that hold given words (see CacheManagerImpl). */
package com.intellij.psi.impl.cache;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface CacheManager {
  static @NotNull CacheManager getInstance(@NotNull Project project) { return CacheManagerImpl.getInstanceImpl(project); }

  PsiFile @NotNull [] getFilesWithWord(@NotNull String word, short occurenceMask, @NotNull GlobalSearchScope scope, boolean caseSensitively);

  VirtualFile @NotNull [] getVirtualFilesWithWord(@NotNull String word, short occurenceMask, @NotNull GlobalSearchScope scope, boolean caseSensitively);

  boolean processFilesWithWord(@NotNull Processor<? super PsiFile> processor, @NotNull String word, short occurenceMask,
                               @NotNull GlobalSearchScope scope, boolean caseSensitively);

  boolean processVirtualFilesWithAllWords(@NotNull Collection<String> words, short occurenceMask, @NotNull GlobalSearchScope scope,
                                          boolean caseSensitively, @NotNull Processor<? super VirtualFile> processor);
}
