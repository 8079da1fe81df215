/* Stand-in for the IDE host: the name of a colour of a colour scheme, with its default. */
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.*;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ColorKey implements Comparable<ColorKey> {
  private static final Map<String, ColorKey> KEYS = new ConcurrentHashMap<>();
  private final String externalName;
  private final Color defaultColor;

  private ColorKey(@NotNull String externalName, @Nullable Color defaultColor) {
    this.externalName = externalName;
    this.defaultColor = defaultColor;
  }

  public static @NotNull ColorKey createColorKey(@NotNull String externalName) { return createColorKey(externalName, null); }

  public static @NotNull ColorKey createColorKey(@NotNull String externalName, @Nullable Color defaultColor) {
    return KEYS.computeIfAbsent(externalName, name -> new ColorKey(name, defaultColor));
  }

  public static @NotNull ColorKey find(@NotNull String externalName) { return createColorKey(externalName); }

  public @NotNull String getExternalName() { return externalName; }

  public @Nullable Color getDefaultColor() { return defaultColor; }

  @Override
  public int compareTo(@NotNull ColorKey o) { return externalName.compareTo(o.externalName); }

  @Override
  public String toString() { return externalName; }
}
