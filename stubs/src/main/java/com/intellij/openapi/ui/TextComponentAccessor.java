/* Stand-in for the IDE host: reads and writes the text of a component (for browse buttons). */
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public interface TextComponentAccessor<T> {
  TextComponentAccessor<JTextField> TEXT_FIELD_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override
    public String getText(JTextField component) { return component.getText(); }

    @Override
    public void setText(JTextField component, @NotNull String text) { component.setText(text); }
  };

  TextComponentAccessor<JComboBox<?>> STRING_COMBOBOX_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override
    public String getText(JComboBox<?> component) {
      Object item = component.getEditor() != null && component.isEditable() ? component.getEditor().getItem() : component.getSelectedItem();
      return item == null ? "" : item.toString();
    }

    @Override
    public void setText(JComboBox<?> component, @NotNull String text) {
      if (component.isEditable() && component.getEditor() != null) component.getEditor().setItem(text);
      else component.setSelectedItem(text);
    }
  };

  @Nullable String getText(T component);

  void setText(T component, @NotNull String text);
}
