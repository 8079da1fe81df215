/* Stand-in for the IDE host: the JSON language. */
package com.intellij.json;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

public class JsonLanguage extends Language {
  public static final JsonLanguage INSTANCE = new JsonLanguage();

  protected JsonLanguage(String id, String... mimeTypes) { super(INSTANCE, id, mimeTypes); }

  private JsonLanguage() { super("JSON", "application/json"); }

  @Override public LanguageFileType getAssociatedFileType() { return JsonFileType.INSTANCE; }
}
