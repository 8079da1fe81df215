/* Stand-in for the IDE host: one registry key with its value: a -D system property of the same name,
   else a value set at run time, else the default that plugin.xml declares. */
package com.intellij.openapi.util.registry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegistryValue {
  private final String key;

  RegistryValue(@NotNull String key) { this.key = key; }

  public @NotNull String getKey() { return key; }

  public @NotNull String asString() {
    String value = Registry.rawValue(key);
    if (value == null) throw new java.util.MissingResourceException("Registry key " + key + " is not set", "Registry", key);
    return value;
  }

  public boolean asBoolean() { return Boolean.parseBoolean(asString().trim()); }

  public int asInteger() { return Integer.parseInt(asString().trim()); }

  public void setValue(@Nullable String value) { Registry.setValue(key, value); }
  public void setValue(boolean value) { setValue(Boolean.toString(value)); }
  public void setValue(int value) { setValue(Integer.toString(value)); }

  @Override public String toString() { return key + "=" + Registry.rawValue(key); }
}
