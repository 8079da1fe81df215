/* Stand-in for the IDE host: a database driver and the URL forms it reads. */
package com.intellij.database.dataSource;

import com.intellij.database.dataSource.url.JdbcUrlParser;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class DatabaseDriver {
  private final String myName;
  private final List<JdbcUrlParser> myJdbcUrlParsers;

  public DatabaseDriver(@NotNull String name, @NotNull List<JdbcUrlParser> jdbcUrlParsers) {
    myName = name;
    myJdbcUrlParsers = new ArrayList<>(jdbcUrlParsers);
  }

  public @NotNull String getName() { return myName; }

  public List<JdbcUrlParser> getJdbcUrlParsers() { return myJdbcUrlParsers; }
}
