/* Stand-in for the IDE host: what a connection is opened to: a data source with its driver. */
package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DatabaseConnectionPoint {
  @NotNull LocalDataSource getDataSource();

  default @Nullable DatabaseDriver getDatabaseDriver() { return getDataSource().getDatabaseDriver(); }

  default @NotNull String getName() { return getDataSource().getName(); }
}
