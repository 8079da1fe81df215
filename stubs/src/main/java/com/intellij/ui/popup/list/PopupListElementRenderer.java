/* Stand-in for the IDE host: renders a row of a list popup as an icon label and a text label. */
package com.intellij.ui.popup.list;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.ui.ErrorLabel;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;
import java.awt.*;

public class PopupListElementRenderer<E> implements ListCellRenderer<E> {
  protected final ListPopupImpl myPopup;
  protected JLabel myIconLabel;
  protected ErrorLabel myTextLabel;
  protected JComponent myComponent;

  public PopupListElementRenderer(@NotNull ListPopupImpl popup) {
    myPopup = popup;
  }

  protected JComponent createItemComponent() {
    createLabel();
    myTextLabel = new ErrorLabel();
    myTextLabel.setOpaque(true);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(myIconLabel, BorderLayout.WEST);
    panel.add(myTextLabel, BorderLayout.CENTER);
    return layoutComponent(panel);
  }

  protected void createLabel() {
    myIconLabel = new JLabel();
  }

  protected final JComponent layoutComponent(@NotNull JComponent middleItemComponent) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(middleItemComponent, BorderLayout.CENTER);
    return panel;
  }

  /**
   * The isSelected argument is ignored, so a selected row is drawn like any other, unlike the
   * host's renderer, which gives the selected row its own colors.
   */
  @SuppressWarnings("unchecked")
  protected void customizeComponent(JList<? extends E> list, E value, boolean isSelected) {
    ListPopupStep<E> step = (ListPopupStep<E>)myPopup.getListStep();
    myTextLabel.setText(step.getTextFor(value));
    myIconLabel.setIcon(step.getIconFor(value));
    myTextLabel.setEnabled(step.isSelectable(value));
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus) {
    if (myComponent == null) myComponent = createItemComponent();
    customizeComponent(list, value, isSelected);
    return myComponent;
  }
}
