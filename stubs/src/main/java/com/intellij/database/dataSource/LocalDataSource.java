/* Stand-in for the IDE host: a data source: a plain bean with a name, a URL, a driver, a user name and additional properties. */
package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalDataSource {
  private String myName = "";
  private String myUrl;
  private DatabaseDriver myDatabaseDriver;
  private String myUsername = "";
  private final Map<String, String> myAdditionalProperties = new LinkedHashMap<>();

  public @NotNull String getName() { return myName; }

  public void setName(@NotNull String name) { myName = name; }

  public @Nullable String getUrl() { return myUrl; }

  public void setUrl(@Nullable String url) { myUrl = url; }

  public @Nullable DatabaseDriver getDatabaseDriver() { return myDatabaseDriver; }

  public void setDatabaseDriver(@Nullable DatabaseDriver driver) { myDatabaseDriver = driver; }

  public @NotNull String getUsername() { return myUsername; }

  public void setUsername(@NotNull String username) { myUsername = username; }

  public @Nullable String getAdditionalProperty(@NotNull String name) { return myAdditionalProperties.get(name); }

  public void setAdditionalProperty(@NotNull String name, @Nullable String value) {
    if (value == null) myAdditionalProperties.remove(name);
    else myAdditionalProperties.put(name, value);
  }

  public @NotNull Map<String, String> getAdditionalProperties() { return myAdditionalProperties; }
}
