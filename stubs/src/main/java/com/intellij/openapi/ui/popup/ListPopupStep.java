/* Stand-in for the IDE host: a popup step that lists values. */
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.List;

public interface ListPopupStep<T> extends PopupStep<T> {
  @NotNull List<T> getValues();

  boolean isSelectable(T value);

  @Nullable Icon getIconFor(T value);

  @NotNull String getTextFor(T value);

  @Nullable ListSeparator getSeparatorAbove(T value);

  int getDefaultOptionIndex();
}
