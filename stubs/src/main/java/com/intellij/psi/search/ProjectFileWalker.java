/* Stand-in for the IDE host's file indexes: lists the files of a search scope: the scope's own files when it is
   made of given files, else every file under the project's folder (skipping what the file type manager ignores)
   that the scope contains. Every list is read from the file system as it is now. */
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ProjectFileWalker {
  private ProjectFileWalker() { }

  /** Hands each file (not directory) of [scope] to [processor]; false from the processor stops (and is returned). */
  public static boolean processFiles(@Nullable Project project, @NotNull GlobalSearchScope scope, @NotNull Processor<? super VirtualFile> processor) {
    java.util.Collection<VirtualFile> explicit = scope.explicitFiles();
    if (explicit != null) {
      for (VirtualFile file : new ArrayList<>(explicit)) {
        if (file.isValid() && !file.isDirectory() && scope.contains(file) && !processor.process(file)) return false;
      }
      return true;
    }
    if (project == null) project = scope.projectForSearch();
    if (project == null || project.isDisposed()) return true;
    VirtualFile base = ProjectScope.getBaseDir(project);
    if (base == null) return true;
    return walk(base, FileTypeManager.getInstance(), file -> !scope.contains(file) || processor.process(file));
  }

  /** The files of [scope]. */
  public static @NotNull List<VirtualFile> listFiles(@Nullable Project project, @NotNull GlobalSearchScope scope) {
    List<VirtualFile> files = new ArrayList<>();
    processFiles(project, scope, file -> { files.add(file); return true; });
    return files;
  }

  private static boolean walk(@NotNull VirtualFile dir, @NotNull FileTypeManager manager, @NotNull Processor<VirtualFile> processor) {
    VirtualFile[] children = dir.getChildren();
    if (children == null) return true;
    for (VirtualFile child : children) {
      ProgressManager.checkCanceled();
      if (manager.isFileIgnored(child)) continue;
      if (child.isDirectory()) {
        if (!walk(child, manager, processor)) return false;
      }
      else if (!processor.process(child)) return false;
    }
    return true;
  }
}
