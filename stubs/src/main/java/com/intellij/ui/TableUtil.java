/* Stand-in for the IDE host: helpers on Swing tables: removing the selected rows, scrolling to the
   selection, starting a cell edit. */
package com.intellij.ui;

import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TableUtil {
  private TableUtil() { }

  public static void stopEditing(@NotNull JTable table) {
    if (table.isEditing() && table.getCellEditor() != null) table.getCellEditor().stopCellEditing();
  }

  /** Removes the selected rows from a ListTableModel or DefaultTableModel; gives the removed items. */
  public static @NotNull List<Object> removeSelectedItems(@NotNull JTable table) {
    List<Object> removed = new ArrayList<>();
    stopEditing(table);
    TableModel model = table.getModel();
    int[] rows = table.getSelectedRows();
    if (rows.length == 0) return removed;
    int[] modelRows = Arrays.stream(rows).map(table::convertRowIndexToModel).sorted().toArray();
    for (int i = modelRows.length - 1; i >= 0; i--) {
      int row = modelRows[i];
      // A model that is neither a ListTableModel nor a DefaultTableModel is left as it is and
      // nothing is removed, unlike the host, which throws for a model it cannot remove items from.
      if (model instanceof ListTableModel<?> listModel) {
        removed.add(0, listModel.getItem(row));
        listModel.removeRow(row);
      }
      else if (model instanceof DefaultTableModel defaultModel) {
        removed.add(0, defaultModel.getDataVector().get(row));
        defaultModel.removeRow(row);
      }
    }
    int count = table.getRowCount();
    if (count > 0) {
      int select = Math.min(modelRows[0], count - 1);
      table.setRowSelectionInterval(select, select);
    }
    return removed;
  }

  public static void scrollSelectionToVisible(@NotNull JTable table) {
    int row = table.getSelectedRow();
    if (row < 0) return;
    Rectangle rect = table.getCellRect(row, 0, true);
    table.scrollRectToVisible(rect);
  }

  public static void editCellAt(@NotNull JTable table, int row, int column) {
    if (table.editCellAt(row, column) && table.getEditorComponent() != null) table.getEditorComponent().requestFocusInWindow();
  }
}
