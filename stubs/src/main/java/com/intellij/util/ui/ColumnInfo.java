/* Stand-in for the IDE host: a column of a ListTableModel: how a value is read from an item and shown. */
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class ColumnInfo<Item, Aspect> {
  public static final ColumnInfo[] EMPTY_ARRAY = new ColumnInfo[0];
  private String name;

  public ColumnInfo(@Nullable String name) { this.name = name; }

  public @Nullable String getName() { return name; }

  public void setName(@Nullable String name) { this.name = name; }

  public abstract @Nullable Aspect valueOf(Item item);

  public @NotNull Class<?> getColumnClass() { return String.class; }

  public boolean isCellEditable(Item item) { return false; }

  public void setValue(Item item, Aspect value) { }

  public @Nullable TableCellRenderer getRenderer(Item item) { return null; }

  public @Nullable TableCellRenderer getCustomizedRenderer(Item o, TableCellRenderer renderer) { return renderer; }

  public @Nullable TableCellEditor getEditor(Item item) { return null; }

  public @Nullable String getMaxStringValue() { return null; }

  public int getAdditionalWidth() { return 0; }

  public int getWidth(JTable table) { return -1; }

  public @Nullable String getTooltipText() { return null; }

  @Override
  public String toString() { return String.valueOf(getName()); }
}
