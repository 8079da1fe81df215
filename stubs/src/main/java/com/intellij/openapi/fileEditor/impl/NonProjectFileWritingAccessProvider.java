/* Stand-in for the IDE host: whether a file may be written from a project: files under the project folder may, others
   only when allowed by allowWriting or by a registered NonProjectFileWritingAccessExtension (made for the project). */
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import standin.host.HostProject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NonProjectFileWritingAccessProvider {
  public static final String EP_NAME = "com.intellij.nonProjectFileWritingAccessExtension";
  private static final Set<VirtualFile> ALLOWED = ConcurrentHashMap.newKeySet();

  private NonProjectFileWritingAccessProvider() { }

  public static boolean isWriteAccessAllowed(@NotNull VirtualFile file, @NotNull Project project) {
    if (ALLOWED.contains(file)) return true;
    String basePath = project.getBasePath();
    // A local file under the project base path counts as the project's; the IDE instead asks
    // whether the file belongs to the project's content.
    if (basePath != null && file.isInLocalFileSystem() && Path.of(file.getPath()).startsWith(Path.of(basePath))) return true;
    List<NonProjectFileWritingAccessExtension> extensions = extensions(project);
    for (NonProjectFileWritingAccessExtension extension : extensions) if (extension.isNotWritable(file)) return false;
    for (NonProjectFileWritingAccessExtension extension : extensions) if (extension.isWritable(file)) return true;
    return false;
  }

  public static void allowWriting(@NotNull Iterable<? extends VirtualFile> files) {
    for (VirtualFile file : files) ALLOWED.add(file);
  }

  private static List<NonProjectFileWritingAccessExtension> extensions(@NotNull Project project) {
    List<NonProjectFileWritingAccessExtension> result = new ArrayList<>();
    if (project instanceof HostProject hostProject) {
      for (Object extension : hostProject.extensions(EP_NAME)) {
        if (extension instanceof NonProjectFileWritingAccessExtension e) result.add(e);
      }
    }
    return result;
  }

}
