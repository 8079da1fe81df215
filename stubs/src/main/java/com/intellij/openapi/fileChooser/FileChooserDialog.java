/* Stand-in for the IDE host: a file chooser dialog. */
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileChooserDialog {
  VirtualFile @NotNull [] choose(@Nullable Project project, VirtualFile @NotNull ... toSelect);

  default VirtualFile @NotNull [] choose(@Nullable VirtualFile toSelect, @Nullable Project project) {
    return toSelect == null ? choose(project) : choose(project, toSelect);
  }
}
