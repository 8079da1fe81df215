/* Stand-in for the IDE host: a table model over a list of items, one ColumnInfo per column. */
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.List;

public class ListTableModel<Item> extends AbstractTableModel {
  private ColumnInfo<Item, ?>[] columns;
  private List<Item> items;

  @SafeVarargs
  public ListTableModel(ColumnInfo<Item, ?> @NotNull ... columns) { this(columns, new ArrayList<>(), 0); }

  public ListTableModel(ColumnInfo<Item, ?> @NotNull [] columns, @NotNull List<Item> items) { this(columns, items, 0); }

  /**
   * selectedColumn is ignored and no sorting state is kept, unlike the real model, which uses it
   * to choose the column it sorts by.
   */
  public ListTableModel(ColumnInfo<Item, ?> @NotNull [] columns, @NotNull List<Item> items, int selectedColumn) {
    this.columns = columns;
    this.items = items;
  }

  @Override
  public int getRowCount() { return items.size(); }

  @Override
  public int getColumnCount() { return columns.length; }

  @Override
  public String getColumnName(int column) { return columns[column].getName(); }

  @Override
  public Class<?> getColumnClass(int column) { return columns[column].getColumnClass(); }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) { return columns[columnIndex].isCellEditable(items.get(rowIndex)); }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) { return columns[columnIndex].valueOf(items.get(rowIndex)); }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    if (rowIndex < items.size()) {
      ((ColumnInfo<Item, Object>)columns[columnIndex]).setValue(items.get(rowIndex), aValue);
      fireTableCellUpdated(rowIndex, columnIndex);
    }
  }

  public ColumnInfo<Item, ?> @NotNull [] getColumnInfos() { return columns; }

  public @NotNull List<Item> getItems() { return java.util.Collections.unmodifiableList(items); }

  public void setItems(@NotNull List<Item> items) {
    this.items = items;
    fireTableDataChanged();
  }

  public Item getItem(int rowIndex) { return items.get(rowIndex); }

  public Item getRowValue(int row) { return items.get(row); }

  public int indexOf(Item item) { return items.indexOf(item); }

  public void addRow(Item item) {
    items.add(item);
    fireTableRowsInserted(items.size() - 1, items.size() - 1);
  }

  public void removeRow(int index) {
    items.remove(index);
    fireTableRowsDeleted(index, index);
  }

  public void exchangeRows(int index1, int index2) {
    Item a = items.get(index1);
    items.set(index1, items.get(index2));
    items.set(index2, a);
    fireTableRowsUpdated(Math.min(index1, index2), Math.max(index1, index2));
  }
}
