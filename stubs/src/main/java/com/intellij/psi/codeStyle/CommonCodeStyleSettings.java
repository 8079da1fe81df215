/* Stand-in for the IDE host: the code style of a language; here only its indentation. */
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class CommonCodeStyleSettings {
  private final Language myLanguage;
  private final IndentOptions myIndentOptions = new IndentOptions();

  public CommonCodeStyleSettings(@NotNull Language language) { myLanguage = language; }

  public @NotNull Language getLanguage() { return myLanguage; }
  public @NotNull IndentOptions getIndentOptions() { return myIndentOptions; }

  public static class IndentOptions {
  }
}
