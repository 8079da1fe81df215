/* Stand-in for the IDE host: a language, found by its ID; a language may be based on another one. */
package com.intellij.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language extends UserDataHolderBase {
  private static final Map<String, Language> ourRegistry = new ConcurrentHashMap<>();

  public static final Language ANY = new Language("") { };

  private final String myID;
  private final Language myBaseLanguage;
  private final String[] myMimeTypes;

  protected Language(@NotNull String id) { this((Language)null, id); }

  protected Language(@NotNull String id, String @NotNull ... mimeTypes) { this((Language)null, id, mimeTypes); }

  protected Language(@Nullable Language baseLanguage, @NotNull String id, String @NotNull ... mimeTypes) {
    myBaseLanguage = baseLanguage;
    myID = id;
    myMimeTypes = mimeTypes;
    ourRegistry.putIfAbsent(id, this);
  }

  public static @Nullable Language findLanguageByID(@Nullable String id) { return id == null ? null : ourRegistry.get(id); }

  public @NotNull String getID() { return myID; }
  public @NotNull String getDisplayName() { return myID; }
  public @Nullable Language getBaseLanguage() { return myBaseLanguage; }
  public String @NotNull [] getMimeTypes() { return myMimeTypes; }
  /**
   * Always null in this stub, whereas IntelliJ's Language looks up the file type registered for
   * the language.
   */
  public @Nullable LanguageFileType getAssociatedFileType() { return null; }
  public boolean isCaseSensitive() { return false; }

  @Override public String toString() { return "Language: " + myID; }
}
