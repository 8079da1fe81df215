/* Stand-in for the IDE host: the code style settings: one common settings object per language. */
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeStyleSettings {
  private final Map<Language, CommonCodeStyleSettings> myCommonSettings = new ConcurrentHashMap<>();

  public @NotNull CommonCodeStyleSettings getCommonSettings(@NotNull Language language) {
    return myCommonSettings.computeIfAbsent(language, CommonCodeStyleSettings::new);
  }
}
