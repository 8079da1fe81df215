/* Stand-in for the IDE host: a toggle action that works while indexes are built. */
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.ToggleAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class DumbAwareToggleAction extends ToggleAction implements DumbAware {
  protected DumbAwareToggleAction() { }

  protected DumbAwareToggleAction(@Nullable String text) { super(text); }

  protected DumbAwareToggleAction(@NotNull Supplier<String> text) { super(text); }

  protected DumbAwareToggleAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) { super(text, description, icon); }

  protected DumbAwareToggleAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) { super(text, description, icon); }
}
