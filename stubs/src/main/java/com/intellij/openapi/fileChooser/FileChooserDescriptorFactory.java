/* Stand-in for the IDE host: the usual file chooser descriptors. */
package com.intellij.openapi.fileChooser;

import org.jetbrains.annotations.NotNull;

public final class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() { }

  public static @NotNull FileChooserDescriptor createSingleFileNoJarsDescriptor() { return new FileChooserDescriptor(true, false, false, false, false, false); }

  public static @NotNull FileChooserDescriptor createSingleFileOrFolderDescriptor() { return new FileChooserDescriptor(true, true, true, true, false, false); }

  public static @NotNull FileChooserDescriptor createSingleFolderDescriptor() { return new FileChooserDescriptor(false, true, false, false, false, false); }

  public static @NotNull FileChooserDescriptor createMultipleFilesNoJarsDescriptor() { return new FileChooserDescriptor(true, false, false, false, false, true); }
}
