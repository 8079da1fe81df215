/* Stand-in for the IDE host: a popup that offers the values of a step to choose from. */
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

import java.awt.event.InputEvent;

public interface ListPopup extends JBPopup {
  @NotNull ListPopupStep getListStep();

  void handleSelect(boolean handleFinalChoices);

  default void handleSelect(boolean handleFinalChoices, InputEvent e) { handleSelect(handleFinalChoices); }
}
