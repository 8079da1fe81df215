/* Stand-in for the IDE host: the host's own UI texts that the plug-in shows. */
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.Map;

public final class LangBundle {
  private static final Map<String, String> TEXTS = Map.of("button.install", "Install");

  private LangBundle() { }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    String pattern = TEXTS.getOrDefault(key, key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
