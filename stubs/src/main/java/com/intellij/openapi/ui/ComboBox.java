/* Stand-in for the IDE host: a combo box. */
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import java.awt.Dimension;

/**
 * Width is set through Swing size setters, which also freezes the current height; the host's combo
 * box stores the width and applies it on each size query instead.
 */
public class ComboBox<E> extends JComboBox<E> {

  public ComboBox() { }

  public ComboBox(int width) { setMinimumAndPreferredWidth(width); }

  public ComboBox(@NotNull ComboBoxModel<E> model) { super(model); }

  public ComboBox(@NotNull ComboBoxModel<E> model, int width) {
    super(model);
    setMinimumAndPreferredWidth(width);
  }

  public ComboBox(E @NotNull [] items) { super(new DefaultComboBoxModel<>(items)); }

  public ComboBox(E @NotNull [] items, int width) {
    this(items);
    setMinimumAndPreferredWidth(width);
  }

  public void setMinimumAndPreferredWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    setPreferredSize(new Dimension(width, getPreferredSize().height));
  }

  @SuppressWarnings("unchecked")
  public E getItem() { return (E)getSelectedItem(); }

  public void setItem(E item) { setSelectedItem(item); }
}
