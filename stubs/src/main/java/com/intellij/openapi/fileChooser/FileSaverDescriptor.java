/* Stand-in for the IDE host: what a save dialog asks for: a title and the allowed extensions. */
package com.intellij.openapi.fileChooser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class FileSaverDescriptor extends FileChooserDescriptor {
  private final List<String> extensions;

  public FileSaverDescriptor(@NotNull String title, @Nullable String description, String @NotNull ... extensions) {
    super(true, true, true, true, false, false);
    setTitle(title);
    setDescription(description);
    this.extensions = List.of(extensions);
  }

  public String @NotNull [] getFileExtensions() { return extensions.toArray(String[]::new); }
}
