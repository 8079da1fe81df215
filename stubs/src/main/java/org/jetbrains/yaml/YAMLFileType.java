/* Stand-in for the IDE host: the file type of YAML files (.yaml, .yml). */
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class YAMLFileType extends LanguageFileType {
  public static final YAMLFileType YML = new YAMLFileType();
  public static final String DEFAULT_EXTENSION = "yml";

  private YAMLFileType() { super(YAMLLanguage.INSTANCE); }

  @Override public @NotNull String getName() { return "YAML"; }
  @Override public @NotNull String getDescription() { return "YAML"; }
  @Override public @NotNull String getDefaultExtension() { return DEFAULT_EXTENSION; }
  /**
   * This stub gives no icon; the YAML plugin returns a YAML file icon.
   */
  @Override public Icon getIcon() { return null; }
}
