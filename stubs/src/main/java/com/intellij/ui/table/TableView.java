/* Stand-in for the IDE host: a table over a ListTableModel whose columns give each item's renderer
   and editor. */
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import java.util.Collection;
import java.util.List;

public class TableView<Item> extends JBTable {
  public TableView() { this(new ListTableModel<>(ColumnInfo.EMPTY_ARRAY)); }

  public TableView(@NotNull ListTableModel<Item> model) {
    super(model);
    updateColumnSizes();
  }

  @SuppressWarnings("unchecked")
  public @NotNull ListTableModel<Item> getListTableModel() { return (ListTableModel<Item>)super.getModel(); }

  @Override public ListTableModel<Item> getModel() { return (ListTableModel<Item>)super.getModel(); }

  public void setModelAndUpdateColumns(@NotNull ListTableModel<Item> model) {
    setModel(model);
    createDefaultColumnsFromModel();
    updateColumnSizes();
  }

  /** Gives the columns with a fixed width that width. */
  public void updateColumnSizes() {
    // Only fixed widths are applied here; the platform's TableView also sizes columns from each
    // ColumnInfo's preferred and maximum string values.
    if (!(super.getModel() instanceof ListTableModel<?> model)) return;
    ColumnInfo<?, ?>[] columns = model.getColumnInfos();
    for (int i = 0; i < columns.length && i < getColumnModel().getColumnCount(); i++) {
      int width = columns[i].getWidth(this);
      if (width > 0) {
        TableColumn column = getColumnModel().getColumn(i);
        column.setPreferredWidth(width);
        column.setMinWidth(width);
        column.setMaxWidth(width);
      }
    }
  }

  public @NotNull List<Item> getItems() { return getListTableModel().getItems(); }

  public Item getRow(int row) { return getListTableModel().getItem(convertRowIndexToModel(row)); }

  public void setSelection(@NotNull Collection<? extends Item> selection) {
    clearSelection();
    for (Item item : selection) {
      int index = getListTableModel().indexOf(item);
      if (index >= 0) {
        int row = convertRowIndexToView(index);
        addRowSelectionInterval(row, row);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private @Nullable ColumnInfo<Item, ?> columnAt(int column) {
    if (!(super.getModel() instanceof ListTableModel<?> model)) return null;
    int index = convertColumnIndexToModel(column);
    return index < 0 || index >= model.getColumnCount() ? null : (ColumnInfo<Item, ?>)model.getColumnInfos()[index];
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    ColumnInfo<Item, ?> info = columnAt(column);
    TableCellRenderer renderer = info == null || row >= getRowCount() ? null : info.getRenderer(getRow(row));
    TableCellRenderer base = renderer != null ? renderer : super.getCellRenderer(row, column);
    TableCellRenderer customized = info == null || row >= getRowCount() ? base : info.getCustomizedRenderer(getRow(row), base);
    return customized != null ? customized : base;
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    ColumnInfo<Item, ?> info = columnAt(column);
    TableCellEditor editor = info == null || row >= getRowCount() ? null : info.getEditor(getRow(row));
    return editor != null ? editor : super.getCellEditor(row, column);
  }
}
