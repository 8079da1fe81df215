/* Stand-in for the IDE host: a file type whose files are written in a language. */
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public abstract class LanguageFileType implements FileType {
  private final Language myLanguage;
  /**
   * The value is stored, but unlike the IDE's class no isSecondary method reads it here.
   */
  private final boolean mySecondary;

  protected LanguageFileType(@NotNull Language language) { this(language, false); }

  protected LanguageFileType(@NotNull Language language, boolean secondary) {
    myLanguage = language;
    mySecondary = secondary;
  }

  public final @NotNull Language getLanguage() { return myLanguage; }
  @Override public final boolean isBinary() { return false; }
  @Override public @NotNull String getDisplayName() { return myLanguage.getDisplayName(); }
  @Override public String toString() { return getName(); }
}
