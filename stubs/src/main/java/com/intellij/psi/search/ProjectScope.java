/* Stand-in for the IDE host: the scopes of a project: its files (everything under its folder that the file
   type manager does not ignore), and "all" (here the same files: there are no libraries). */
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectScope {
  private ProjectScope() { }

  public static @NotNull GlobalSearchScope getProjectScope(@NotNull Project project) { return new ProjectFilesScope(project, false, "Project Files"); }
  public static @NotNull GlobalSearchScope getAllScope(@NotNull Project project) { return new ProjectFilesScope(project, true, "All Places"); }

  /** The folder of [project] as a virtual file, if it has one. */
  public static @Nullable VirtualFile getBaseDir(@NotNull Project project) {
    String basePath = project.getBasePath();
    return basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
  }

  /** Whether [file] stands in the folder of [project], in no folder that the file type manager ignores. */
  public static boolean isInProject(@NotNull Project project, @NotNull VirtualFile file) {
    VirtualFile base = getBaseDir(project);
    if (base == null || !file.isInLocalFileSystem() || !VfsUtilCore.isAncestor(base, file, false)) return false;
    FileTypeManager manager = FileTypeManager.getInstance();
    for (VirtualFile f = file; f != null && !f.equals(base); f = f.getParent()) {
      if (manager.isFileIgnored(f)) return false;
    }
    return true;
  }

  private static final class ProjectFilesScope extends GlobalSearchScope {
    private final boolean myLibraries;
    private final String myName;

    ProjectFilesScope(@NotNull Project project, boolean libraries, @NotNull String name) {
      super(project);
      myLibraries = libraries;
      myName = name;
    }

    @Override public boolean contains(@NotNull VirtualFile file) {
      Project project = getProject();
      return project != null && !project.isDisposed() && isInProject(project, file);
    }

    @Override public boolean isSearchInModuleContent(@NotNull Module aModule) { return true; }
    @Override public boolean isSearchInLibraries() { return myLibraries; }
    @Override public @NotNull String getDisplayName() { return myName; }
    @Override public boolean equals(Object o) {
      return o instanceof ProjectFilesScope && ((ProjectFilesScope)o).getProject() == getProject() && ((ProjectFilesScope)o).myLibraries == myLibraries;
    }
    @Override public int hashCode() { return System.identityHashCode(getProject()) * 2 + (myLibraries ? 1 : 0); }
  }
}
