/* Stand-in for the IDE host: the YAML language. */
package org.jetbrains.yaml;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

public class YAMLLanguage extends Language {
  public static final YAMLLanguage INSTANCE = new YAMLLanguage();

  private YAMLLanguage() { super("yaml"); }

  @Override public String getDisplayName() { return "YAML"; }
  @Override public LanguageFileType getAssociatedFileType() { return YAMLFileType.YML; }
}
