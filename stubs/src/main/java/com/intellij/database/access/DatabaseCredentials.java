/* Stand-in for the IDE host: the passwords of data sources, kept in memory (the host keeps them in its password safe). */
package com.intellij.database.access;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.dataSource.LocalDataSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

public final class DatabaseCredentials {
  private static final DatabaseCredentials INSTANCE = new DatabaseCredentials();
  private final Map<LocalDataSource, OneTimeString> myPasswords = new WeakHashMap<>();

  public static @NotNull DatabaseCredentials getInstance() { return INSTANCE; }

  public synchronized void storePassword(@NotNull LocalDataSource dataSource, @Nullable OneTimeString password) {
    if (password == null) myPasswords.remove(dataSource);
    else myPasswords.put(dataSource, password);
  }

  public synchronized @Nullable OneTimeString loadPassword(@NotNull LocalDataSource dataSource) { return myPasswords.get(dataSource); }
}
