/* Stand-in for the IDE host: wraps a list cell renderer (in the host it also paints rows cut off by the list's width). */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.*;
import java.awt.*;

public class ExpandedItemListCellRendererWrapper<T> implements ListCellRenderer<T> {
  private final ListCellRenderer<? super T> wrappee;

  public ExpandedItemListCellRendererWrapper(@NotNull ListCellRenderer<? super T> wrappee, @NotNull Object expandableItemsHandler) {
    this.wrappee = wrappee;
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
    return wrappee.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
  }

  public @NotNull ListCellRenderer<? super T> getWrappee() { return wrappee; }
}
