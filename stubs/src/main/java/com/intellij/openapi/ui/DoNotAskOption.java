/* Stand-in for the IDE host: the "do not ask again" check box of a dialog. */
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

public interface DoNotAskOption {
  void setToBeShown(boolean toBeShown, int exitCode);

  boolean shouldSaveOptionsOnCancel();

  @NotNull String getDoNotShowMessage();

  abstract class Adapter implements DoNotAskOption {
    public abstract void rememberChoice(boolean isSelected, int exitCode);

    public boolean isSelectedByDefault() { return false; }

    @Override
    public void setToBeShown(boolean toBeShown, int exitCode) { rememberChoice(!toBeShown, exitCode); }

    @Override
    public boolean shouldSaveOptionsOnCancel() { return false; }

    @Override
    public @NotNull String getDoNotShowMessage() { return "Don't ask again"; }
  }
}
