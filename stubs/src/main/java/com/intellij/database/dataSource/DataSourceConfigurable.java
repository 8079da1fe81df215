/* Stand-in for the IDE host: the settings page of a data source; its option editors edit the data source. */
package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DataSourceConfigurable extends AbstractDatabaseConfigurable {
  private final LocalDataSource myDataSource;

  public DataSourceConfigurable(@NotNull LocalDataSource dataSource) {
    myDataSource = dataSource;
  }

  public @NotNull LocalDataSource getDataSource() { return myDataSource; }

  @Override
  public String getDisplayName() { return myDataSource.getName(); }

  @Override
  public @Nullable JComponent createComponent() { return new JPanel(); }

  @Override
  public boolean isModified() { return false; }

  @Override
  public void apply() { }

  /** Shows an error on the page (printed here); [key] tells which part of the page it concerns. */
  public void showErrorNotification(@NotNull String message, @NotNull String key) {
    System.out.println("[" + getDisplayName() + ": " + key + "] " + message);
  }
}
