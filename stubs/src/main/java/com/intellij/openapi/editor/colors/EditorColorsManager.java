/* Stand-in for the IDE host: the colour schemes; there is one global light scheme. */
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.colors.impl.EditorColorsSchemeImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorColorsManager {
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();
  private final EditorColorsScheme globalScheme = new EditorColorsSchemeImpl("Default");

  public static @NotNull EditorColorsManager getInstance() { return INSTANCE; }

  public @NotNull EditorColorsScheme getGlobalScheme() { return globalScheme; }

  /**
   * Only the global scheme named Default is found here; IntelliJ keeps several schemes.
   */
  public @Nullable EditorColorsScheme getScheme(@NotNull String name) { return globalScheme.getName().equals(name) ? globalScheme : null; }

  public @NotNull EditorColorsScheme @NotNull [] getAllSchemes() { return new EditorColorsScheme[]{globalScheme}; }
}
