/* Stand-in for the IDE host: runs the database drivers; its topic tells when a data source's driver stopped. */
package com.intellij.database.console;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JdbcDriverManager {
  public static final Topic<Listener> TOPIC = Topic.create("JdbcDriverManager", Listener.class);

  private JdbcDriverManager() { }

  public interface Listener {
    default void onTerminated(@NotNull LocalDataSource dataSource, @Nullable ConsoleRunConfiguration configuration) { }
  }
}
