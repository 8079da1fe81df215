/* Stand-in for the IDE host: the file type of JSON files. */
package com.intellij.json;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class JsonFileType extends LanguageFileType {
  public static final JsonFileType INSTANCE = new JsonFileType();
  public static final String DEFAULT_EXTENSION = "json";

  protected JsonFileType() { super(JsonLanguage.INSTANCE); }

  @Override public @NotNull String getName() { return "JSON"; }
  @Override public @NotNull String getDescription() { return "JSON"; }
  @Override public @NotNull String getDefaultExtension() { return DEFAULT_EXTENSION; }
  /**
   * No icon here; IntelliJ gives JSON files their own icon.
   */
  @Override public Icon getIcon() { return null; }
}
