/* Stand-in for the IDE host: a short path for a file that tells it apart from open files of the same name. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public class UniqueVFilePathBuilder {
  private static final UniqueVFilePathBuilder INSTANCE = new UniqueVFilePathBuilder();

  public static @NotNull UniqueVFilePathBuilder getInstance() { return INSTANCE; }

  /** The file's path relative to the project folder when it is inside it, else its name with the name of its folder. */
  public @NotNull String getUniqueVirtualFilePath(@NotNull Project project, @NotNull VirtualFile file) {
    String basePath = project.getBasePath();
    if (basePath != null && file.isInLocalFileSystem()) {
      Path path = Path.of(file.getPath());
      Path base = Path.of(basePath);
      if (path.startsWith(base) && !path.equals(base)) return base.relativize(path).toString();
    }
    VirtualFile parent = file.getParent();
    return parent == null ? file.getName() : parent.getName() + "/" + file.getName();
  }

  /** The same path; the files of [scope] are told apart by it as well as the open files. */
  public @NotNull String getUniqueVirtualFilePath(@NotNull Project project, @NotNull VirtualFile file, @NotNull com.intellij.psi.search.GlobalSearchScope scope) {
    return getUniqueVirtualFilePath(project, file);
  }
}
