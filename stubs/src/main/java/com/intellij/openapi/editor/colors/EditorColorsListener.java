/* Stand-in for the IDE host: hears the global colour scheme change. */
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.Nullable;

public interface EditorColorsListener {
  void globalSchemeChange(@Nullable EditorColorsScheme scheme);
}
