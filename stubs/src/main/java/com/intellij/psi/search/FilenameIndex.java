/* Stand-in for the IDE host: finds the files of a scope by name or extension (a walk of the scope's files
   instead of an index). */
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

import java.util.*;

public final class FilenameIndex {
  private FilenameIndex() { }

  public static @NotNull Collection<VirtualFile> getVirtualFilesByName(@NotNull String name, @NotNull GlobalSearchScope scope) {
    return getVirtualFilesByName(name, true, scope);
  }

  /**
   * Each call walks the scope's files on disk, so it costs time in proportion to the project's
   * size but needs no built index, unlike the IDE, which reads these files from its file name
   * index.
   */
  public static @NotNull Collection<VirtualFile> getVirtualFilesByName(@NotNull String name, boolean caseSensitively, @NotNull GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    processFilesByName(name, caseSensitively, scope, file -> { result.add(file); return true; });
    return result;
  }

  public static @NotNull Collection<VirtualFile> getVirtualFilesByName(@NotNull Project project, @NotNull String name, @NotNull GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    ProjectFileWalker.processFiles(project, scope, file -> {
      if (file.getName().equals(name)) result.add(file);
      return true;
    });
    return result;
  }

  public static @NotNull Collection<VirtualFile> getVirtualFilesByName(@NotNull Project project, @NotNull String name, boolean caseSensitively,
                                                                      @NotNull GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    ProjectFileWalker.processFiles(project, scope, file -> {
      if (sameName(file.getName(), name, caseSensitively)) result.add(file);
      return true;
    });
    return result;
  }

  public static boolean processFilesByName(@NotNull String name, boolean caseSensitively, @NotNull GlobalSearchScope scope,
                                           @NotNull Processor<? super VirtualFile> processor) {
    return ProjectFileWalker.processFiles(null, scope, file -> !sameName(file.getName(), name, caseSensitively) || processor.process(file));
  }

  public static PsiFile @NotNull [] getFilesByName(@NotNull Project project, @NotNull String name, @NotNull GlobalSearchScope scope) {
    PsiManager manager = PsiManager.getInstance(project);
    List<PsiFile> result = new ArrayList<>();
    for (VirtualFile file : getVirtualFilesByName(project, name, scope)) {
      PsiFile psiFile = manager.findFile(file);
      if (psiFile != null) result.add(psiFile);
    }
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }

  public static @NotNull Collection<VirtualFile> getAllFilesByExt(@NotNull Project project, @NotNull String ext) {
    return getAllFilesByExt(project, ext, GlobalSearchScope.allScope(project));
  }

  public static @NotNull Collection<VirtualFile> getAllFilesByExt(@NotNull Project project, @NotNull String ext, @NotNull GlobalSearchScope searchScope) {
    String suffix = ext.startsWith(".") ? ext : "." + ext;
    List<VirtualFile> result = new ArrayList<>();
    ProjectFileWalker.processFiles(project, searchScope, file -> {
      if (file.getName().endsWith(suffix)) result.add(file);
      return true;
    });
    return result;
  }

  /**
   * Here the names are only those of files the walk reaches under the project's folder, sorted by
   * the TreeSet and without duplicates; the IDE takes them from its file name index instead.
   */
  public static String @NotNull [] getAllFilenames(@NotNull Project project) {
    Set<String> names = new TreeSet<>();
    ProjectFileWalker.processFiles(project, GlobalSearchScope.allScope(project), file -> { names.add(file.getName()); return true; });
    return names.toArray(new String[0]);
  }

  private static boolean sameName(@NotNull String fileName, @NotNull String name, boolean caseSensitively) {
    return caseSensitively ? fileName.equals(name) : fileName.equalsIgnoreCase(name);
  }
}
