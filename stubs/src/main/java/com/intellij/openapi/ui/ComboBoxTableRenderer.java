/* Stand-in for the IDE host: a table cell renderer that shows a value's text, and the editor that picks
   one of the given values in a combo box. */
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.DefaultListCellRenderer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComboBoxTableRenderer<T> extends JLabel implements TableCellRenderer, TableCellEditor {
  private final T[] values;
  private final List<CellEditorListener> listeners = new CopyOnWriteArrayList<>();
  private int clickCount = 2;
  private T value;
  private JComboBox<T> comboBox;

  public ComboBoxTableRenderer(T @Nullable [] values) {
    @SuppressWarnings("unchecked") T[] none = (T[])new Object[0];
    this.values = values == null ? none : values;
  }

  public @NotNull ComboBoxTableRenderer<T> withClickCount(int clickCount) {
    this.clickCount = clickCount;
    return this;
  }

  public T @NotNull [] getValues() { return values; }

  protected @NotNull String getTextFor(@NotNull T value) { return value.toString(); }

  protected @Nullable Icon getIconFor(@NotNull T value) { return null; }

  protected boolean isApplicable(T value, int row, int column) { return true; }

  protected void customizeComponent(T value, JTable table, boolean isSelected) {
    setText(value == null ? "" : getTextFor(value));
    setIcon(value == null ? null : getIconFor(value));
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    customizeComponent((T)value, table, isSelected);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    this.value = (T)value;
    // The editor is a plain JComboBox built anew on each call; IntelliJ's renderer instead edits
    // in place and opens a list popup of the values.
    comboBox = new JComboBox<>(values);
    comboBox.setSelectedItem(value);
    comboBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object item, int index, boolean selected, boolean focus) {
        super.getListCellRendererComponent(list, item, index, selected, focus);
        if (item != null) {
          setText(getTextFor((T)item));
          setIcon(getIconFor((T)item));
        }
        return this;
      }
    });
    comboBox.addActionListener(e -> {
      this.value = (T)comboBox.getSelectedItem();
      stopCellEditing();
    });
    return comboBox;
  }

  @Override
  public Object getCellEditorValue() { return value; }

  @Override
  public boolean isCellEditable(EventObject event) {
    return !(event instanceof MouseEvent mouse) || mouse.getClickCount() >= clickCount;
  }

  @Override
  public boolean shouldSelectCell(EventObject event) { return true; }

  @Override
  public boolean stopCellEditing() {
    ChangeEvent event = new ChangeEvent(this);
    for (CellEditorListener listener : listeners) listener.editingStopped(event);
    return true;
  }

  @Override
  public void cancelCellEditing() {
    ChangeEvent event = new ChangeEvent(this);
    for (CellEditorListener listener : listeners) listener.editingCanceled(event);
  }

  @Override
  public void addCellEditorListener(CellEditorListener l) { listeners.add(l); }

  @Override
  public void removeCellEditorListener(CellEditorListener l) { listeners.remove(l); }
}
