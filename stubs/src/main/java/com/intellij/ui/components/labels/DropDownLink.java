/* Stand-in for the IDE host: a link that opens a popup below itself; doClick() opens it as a click would. */
package com.intellij.ui.components.labels;

import com.intellij.openapi.ui.popup.JBPopup;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;
import java.util.function.Function;

public class DropDownLink<T> extends JLabel {
  private T selectedItem;
  private final Function<? super DropDownLink<T>, ? extends JBPopup> popupBuilder;

  public DropDownLink(@NotNull T value, @NotNull Function<? super DropDownLink<T>, ? extends JBPopup> popupBuilder) {
    super(String.valueOf(value));
    this.selectedItem = value;
    this.popupBuilder = popupBuilder;
  }

  public T getSelectedItem() { return selectedItem; }

  public void setSelectedItem(T item) {
    selectedItem = item;
    setText(String.valueOf(item));
  }

  /** Builds the popup and shows it below the link. */
  public void doClick() { popupBuilder.apply(this).showUnderneathOf(this); }
}
