/* Stand-in for the IDE host: the database drivers the database tools ship, by id, each with the JDBC URL form
   its parser reads (host, port and database). */
package com.intellij.database.dataSource;

import com.intellij.database.dataSource.url.JdbcUrlParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;

public final class DatabaseDriverManager {
  private static final DatabaseDriverManager INSTANCE = new DatabaseDriverManager();
  private static final String HOST_PORT = "(?<host>[^:/?]+)(?::(?<port>\\d+))?";

  private final Map<String, DatabaseDriver> myDrivers = Map.of(
    "postgresql", driver("PostgreSQL", "jdbc:postgresql://" + HOST_PORT + "/(?<database>[^?]*).*"),
    "mysql.8", driver("MySQL", "jdbc:mysql://" + HOST_PORT + "(?:/(?<database>[^?]*))?.*"),
    "mariadb", driver("MariaDB", "jdbc:mariadb://" + HOST_PORT + "(?:/(?<database>[^?]*))?.*"),
    "mongo", driver("MongoDB", "mongodb://" + HOST_PORT + "(?:/(?<database>[^?]*))?.*"),
    "redis", driver("Redis", "jdbc:redis://" + HOST_PORT + "(?:/(?<database>\\d*))?.*"));

  public static @NotNull DatabaseDriverManager getInstance() { return INSTANCE; }

  public @Nullable DatabaseDriver getDriver(@NotNull String id) { return myDrivers.get(id); }

  private static DatabaseDriver driver(String name, String urlPattern) {
    return new DatabaseDriver(name, List.of(new JdbcUrlParser(urlPattern)));
  }
}
