/* Stand-in for the IDE host: an icon in the gutter of an editor. */
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public abstract class GutterIconRenderer {
  public enum Alignment { LEFT, RIGHT, CENTER }

  public abstract @NotNull Icon getIcon();

  public @Nullable String getTooltipText() { return null; }

  public @Nullable AnAction getClickAction() { return null; }

  public boolean isNavigateAction() { return false; }

  public @NotNull Alignment getAlignment() { return Alignment.CENTER; }

  @Override
  public abstract boolean equals(Object obj);

  @Override
  public abstract int hashCode();
}
