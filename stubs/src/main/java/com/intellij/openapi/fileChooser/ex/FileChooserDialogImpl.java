/* Stand-in for the IDE host: the file chooser dialog; it answers what was queued with
   FileChooser.queueChoice. */
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDialog;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileChooserDialogImpl implements FileChooserDialog {
  private final FileChooserDescriptor descriptor;
  private final Project project;

  public FileChooserDialogImpl(@NotNull FileChooserDescriptor descriptor, @Nullable Project project) {
    this.descriptor = descriptor;
    this.project = project;
  }

  /**
   * IntelliJ's dialog opens with the given files selected; here they are ignored, and the next
   * queued choice is the answer.
   */
  @Override
  public VirtualFile @NotNull [] choose(@Nullable Project project, VirtualFile @NotNull ... toSelect) {
    return FileChooserFactory.getInstance().createFileChooser(descriptor, project != null ? project : this.project, null).choose(project, toSelect);
  }
}
