/* Stand-in for the IDE host: speed search over the cells of a table. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTable;

public class TableSpeedSearch extends SpeedSearchBase<JTable> {
  protected TableSpeedSearch(@NotNull JTable table) { super(table); }

  public static @NotNull TableSpeedSearch installOn(@NotNull JTable table) {
    TableSpeedSearch search = new TableSpeedSearch(table);
    search.setupListeners();
    return search;
  }

  @Override
  protected @Nullable String getElementText(Object element) { return element == null ? null : element.toString(); }
}
