/* Stand-in for the IDE host: a validation message for a component of a dialog. */
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public final class ValidationInfo {
  public final @NotNull String message;
  public final @Nullable JComponent component;
  public boolean okEnabled;
  public boolean warning;

  public ValidationInfo(@NotNull String message, @Nullable JComponent component) {
    this.message = message;
    this.component = component;
  }

  public ValidationInfo(@NotNull String message) { this(message, null); }

  public @NotNull ValidationInfo withOKEnabled() {
    okEnabled = true;
    return this;
  }

  public @NotNull ValidationInfo asWarning() {
    warning = true;
    return this;
  }

  @Override
  public String toString() { return (warning ? "warning: " : "error: ") + message; }
}
