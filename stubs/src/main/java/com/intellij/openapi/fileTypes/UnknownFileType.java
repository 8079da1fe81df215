/* Stand-in for the IDE host: the type of files no other type claims. */
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class UnknownFileType implements FileType {
  public static final FileType INSTANCE = new UnknownFileType();

  private UnknownFileType() { }

  @Override public @NotNull String getName() { return "UNKNOWN"; }
  @Override public @NotNull String getDescription() { return "Unknown"; }
  @Override public @NotNull String getDefaultExtension() { return ""; }
  @Override public Icon getIcon() { return null; }
  @Override public boolean isBinary() { return true; }
  @Override public String toString() { return getName(); }
}
