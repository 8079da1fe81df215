/* Stand-in for the IDE host: the name of a text style of the colour scheme, with a fallback and default attributes. */
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A key that was never created gives null here, unlike the host, whose find creates and registers
 * the key.
 */
public final class TextAttributesKey implements Comparable<TextAttributesKey> {
  public static final TextAttributesKey[] EMPTY_ARRAY = new TextAttributesKey[0];
  private static final Map<String, TextAttributesKey> KEYS = new ConcurrentHashMap<>();

  private final String externalName;
  private final TextAttributesKey fallbackAttributeKey;
  private final TextAttributes defaultAttributes;

  private TextAttributesKey(@NotNull String externalName, @Nullable TextAttributes defaultAttributes, @Nullable TextAttributesKey fallbackAttributeKey) {
    this.externalName = externalName;
    this.defaultAttributes = defaultAttributes;
    this.fallbackAttributeKey = fallbackAttributeKey;
  }

  public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String externalName) {
    return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, null, null));
  }

  public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String externalName, @Nullable TextAttributesKey fallbackAttributeKey) {
    return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, null, fallbackAttributeKey));
  }

  public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String externalName, @Nullable TextAttributes defaultAttributes) {
    return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, defaultAttributes, null));
  }

  public static @Nullable TextAttributesKey find(@NotNull String externalName) { return KEYS.get(externalName); }

  public @NotNull String getExternalName() { return externalName; }

  public @Nullable TextAttributesKey getFallbackAttributeKey() { return fallbackAttributeKey; }

  /** The default attributes of this key or of its fallback chain. */
  public @Nullable TextAttributes getDefaultAttributes() {
    if (defaultAttributes != null) return defaultAttributes;
    return fallbackAttributeKey == null ? null : fallbackAttributeKey.getDefaultAttributes();
  }

  @Override
  public int compareTo(@NotNull TextAttributesKey key) { return externalName.compareTo(key.externalName); }

  @Override
  public String toString() { return externalName; }
}
