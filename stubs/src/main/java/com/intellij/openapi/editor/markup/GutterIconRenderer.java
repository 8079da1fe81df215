/* Stand-in for the IDE host: an icon in the gutter of an editor. */
package com.intellij.openapi.editor.markup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public abstract class GutterIconRenderer {
  public enum Alignment { LEFT, RIGHT, CENTER }

  public abstract @NotNull Icon getIcon();

  public @Nullable String getTooltipText() { return null; }

  @Override
  public abstract boolean equals(Object obj);

  @Override
  public abstract int hashCode();
}
