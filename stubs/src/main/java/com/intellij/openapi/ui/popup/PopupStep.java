/* Stand-in for the IDE host: one step of a popup; choosing a value may lead to a next step or end it. */
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.Nullable;

public interface PopupStep<T> {
  PopupStep FINAL_CHOICE = null;

  @Nullable String getTitle();

  @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice);

  boolean hasSubstep(T selectedValue);

  void canceled();

  boolean isMnemonicsNavigationEnabled();

  @Nullable MnemonicNavigationFilter<T> getMnemonicNavigationFilter();

  boolean isSpeedSearchEnabled();

  @Nullable SpeedSearchFilter<T> getSpeedSearchFilter();

  boolean isAutoSelectionEnabled();

  @Nullable Runnable getFinalRunnable();
}
