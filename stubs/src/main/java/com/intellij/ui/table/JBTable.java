/* Stand-in for the IDE host: a plain Swing table with a text shown while it is empty and a number of
   rows it asks room for. */
package com.intellij.ui.table;

import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import java.awt.Dimension;

public class JBTable extends JTable {
  private final StatusText emptyText = new StatusText(this) {
    @Override
    protected boolean isStatusVisible() { return isEmpty(); }
  };
  private int visibleRowCount = 7;

  public JBTable() { this(new DefaultTableModel()); }

  public JBTable(@NotNull TableModel model) { super(model); }

  public JBTable(@NotNull TableModel model, TableColumnModel columnModel) { super(model, columnModel); }

  public @NotNull StatusText getEmptyText() { return emptyText; }

  public boolean isEmpty() { return getRowCount() == 0; }

  public int getVisibleRowCount() { return visibleRowCount; }

  public void setVisibleRowCount(int visibleRowCount) {
    this.visibleRowCount = visibleRowCount;
    setPreferredScrollableViewportSize(new Dimension(getPreferredScrollableViewportSize().width, visibleRowCount * getRowHeight()));
  }

  /** Ends a running cell edit, keeping the value typed so far. */
  public void stopEditing() {
    if (getCellEditor() != null) getCellEditor().stopCellEditing();
  }

  @Override
  protected JTableHeader createDefaultTableHeader() { return new JBTableHeader(this); }

  /** The table's header. */
  public static class JBTableHeader extends JTableHeader {
    public JBTableHeader(@NotNull JTable table) { super(table.getColumnModel()); }
  }
}
