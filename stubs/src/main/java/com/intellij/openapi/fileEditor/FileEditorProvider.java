/* Stand-in for the IDE host: makes editors for the files it accepts (registered as fileEditorProvider in plugin.xml). */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface FileEditorProvider {
  boolean accept(@NotNull Project project, @NotNull VirtualFile file);

  @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file);

  @NotNull String getEditorTypeId();

  default @NotNull FileEditorPolicy getPolicy() { return FileEditorPolicy.NONE; }
}
