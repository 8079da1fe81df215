/* Stand-in for the IDE host: the file type of plain text files. */
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class PlainTextFileType extends LanguageFileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();

  private PlainTextFileType() { super(PlainTextLanguage.INSTANCE); }

  @Override public @NotNull String getName() { return "PLAIN_TEXT"; }
  @Override public @NotNull String getDescription() { return "Text"; }
  @Override public @NotNull String getDefaultExtension() { return "txt"; }
  @Override public Icon getIcon() { return null; }
}
