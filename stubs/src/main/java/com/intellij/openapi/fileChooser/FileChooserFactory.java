/* Stand-in for the IDE host: makes file choosers and save dialogs (they answer what was queued with
   FileChooser.queueChoice). */
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class FileChooserFactory {
  private static final FileChooserFactory INSTANCE = new FileChooserFactory();

  public static @NotNull FileChooserFactory getInstance() { return INSTANCE; }

  public @NotNull FileChooserDialog createFileChooser(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable Component parent) {
    // The chooser ignores the project, the parent and the files to preselect, which IntelliJ's
    // dialog uses to place its window and set its first selection.
    return (p, toSelect) -> FileChooser.choose(descriptor);
  }

  public @NotNull FileSaverDialog createSaveFileDialog(@NotNull FileSaverDescriptor descriptor, @Nullable Project project) {
    return (baseDir, filename) -> {
      List<Path> choice = FileChooser.nextChoice();
      System.out.println("[save dialog] " + descriptor.getTitle() + ": " + (choice == null || choice.isEmpty() ? "cancelled" : choice.get(0)));
      if (choice == null || choice.isEmpty()) return null;
      Path path = choice.get(0).toAbsolutePath().normalize();
      return Files.isDirectory(path) && filename != null ? path.resolve(filename) : path;
    };
  }

  public @NotNull FileSaverDialog createSaveFileDialog(@NotNull FileSaverDescriptor descriptor, @Nullable Component parent) {
    return createSaveFileDialog(descriptor, (Project)null);
  }
}
