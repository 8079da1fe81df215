/* Stand-in for the IDE host: the common part of popup steps; a final step may leave a runnable to run once the popup closes. */
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.MnemonicNavigationFilter;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.SpeedSearchFilter;
import org.jetbrains.annotations.Nullable;

public abstract class BaseStep<T> implements PopupStep<T>, SpeedSearchFilter<T>, MnemonicNavigationFilter<T> {
  private Runnable finalRunnable;

  @Override
  public boolean isSpeedSearchEnabled() { return false; }

  @Override
  public boolean isMnemonicsNavigationEnabled() { return false; }

  @Override
  public @Nullable MnemonicNavigationFilter<T> getMnemonicNavigationFilter() { return this; }

  @Override
  public @Nullable SpeedSearchFilter<T> getSpeedSearchFilter() { return this; }

  @Override
  public boolean isAutoSelectionEnabled() { return true; }

  @Override
  public void canceled() { }

  @Override
  public @Nullable Runnable getFinalRunnable() { return finalRunnable; }

  public PopupStep<?> doFinalStep(@Nullable Runnable runnable) {
    finalRunnable = runnable;
    return FINAL_CHOICE;
  }

  @Override
  public abstract String getTextFor(T value);
}
