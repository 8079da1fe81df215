/* Stand-in for the IDE host: a table cell renderer that shows an icon for the value. */
package com.intellij.util.ui.table;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import java.awt.Component;

public abstract class IconTableCellRenderer<T> extends DefaultTableCellRenderer {
  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
    super.getTableCellRendererComponent(table, value, selected, focus, row, column);
    setIcon(value == null ? null : getIcon((T)value, table, row));
    setText(isCenterAlignment() ? "" : getText());
    setHorizontalAlignment(isCenterAlignment() ? CENTER : LEFT);
    return this;
  }

  protected abstract @Nullable Icon getIcon(T value, JTable table, int row);

  protected boolean isCenterAlignment() { return false; }
}
