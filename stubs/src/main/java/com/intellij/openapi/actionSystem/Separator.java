/* Stand-in for the IDE host: a separator between actions, with an optional title. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.DumbAware;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

public final class Separator extends AnAction implements DumbAware, LightEditCompatible, SeparatorAction {
  private static final Separator INSTANCE = new Separator();
  private final Supplier<String> text;

  public Separator() { this((String)null); }

  public Separator(@Nullable String text) { this.text = () -> text; }

  public Separator(@NotNull Supplier<String> text) { this.text = text; }

  public static @NotNull Separator getInstance() { return INSTANCE; }

  public static @NotNull Separator create() { return INSTANCE; }

  public static @NotNull Separator create(@Nullable String text) { return text == null || text.isEmpty() ? INSTANCE : new Separator(text); }

  public @Nullable String getText() { return text.get(); }

  /**
   * Performing a separator does nothing here, unlike the platform Separator, which throws
   * UnsupportedOperationException.
   */
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) { }

  @Override
  public String toString() { return "Separator" + (getText() == null ? "" : " (" + getText() + ")"); }
}
