/* Stand-in for the IDE host: simple named values of the application or of a project, kept in a
   properties file in the settings folder of the application or the project. */
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostComponentManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

public class PropertiesComponent {
  private static final Map<ComponentManager, PropertiesComponent> INSTANCES = new WeakHashMap<>();
  private final Properties values = new Properties();
  private final Path file;

  protected PropertiesComponent(@Nullable Path file) {
    this.file = file;
    if (file != null && Files.isRegularFile(file)) {
      try (InputStream in = Files.newInputStream(file)) {
        values.load(in);
      }
      catch (IOException ignored) {
      }
    }
  }

  public static @NotNull PropertiesComponent getInstance() { return of(ApplicationManager.getApplication()); }

  public static @NotNull PropertiesComponent getInstance(@NotNull Project project) { return of(project); }

  private static synchronized PropertiesComponent of(ComponentManager owner) {
    // Values live in a properties file under the owner's state folder, or only in memory when the
    // owner has none; IntelliJ stores them in its XML component state.
    return INSTANCES.computeIfAbsent(owner, o -> new PropertiesComponent(o instanceof HostComponentManager host ? host.getStateDirectory().resolve("properties.properties") : null));
  }

  private synchronized void save() {
    if (file == null) return;
    try {
      Files.createDirectories(file.getParent());
      // Each change rewrites the whole file at once, and write errors are dropped; IntelliJ saves
      // component state later, along with its other settings.
      try (OutputStream out = Files.newOutputStream(file)) {
        values.store(out, "stand-in host properties");
      }
    }
    catch (IOException ignored) {
    }
  }

  public synchronized @Nullable String getValue(@NotNull String name) { return values.getProperty(name); }

  public synchronized @NotNull String getValue(@NotNull String name, @NotNull String defaultValue) { return values.getProperty(name, defaultValue); }

  public synchronized void setValue(@NotNull String name, @Nullable String value) {
    if (value == null) values.remove(name); else values.setProperty(name, value);
    save();
  }

  public void setValue(@NotNull String name, @Nullable String value, @Nullable String defaultValue) {
    if (value == null || value.equals(defaultValue)) unsetValue(name); else setValue(name, value);
  }

  public void setValue(@NotNull String name, boolean value) { setValue(name, Boolean.toString(value)); }

  public void setValue(@NotNull String name, boolean value, boolean defaultValue) {
    if (value == defaultValue) unsetValue(name); else setValue(name, value);
  }

  public void setValue(@NotNull String name, int value, int defaultValue) {
    if (value == defaultValue) unsetValue(name); else setValue(name, Integer.toString(value));
  }

  public synchronized void unsetValue(@NotNull String name) {
    values.remove(name);
    save();
  }

  public synchronized boolean isValueSet(@NotNull String name) { return values.containsKey(name); }

  public boolean isTrueValue(@NotNull String name) { return Boolean.parseBoolean(getValue(name)); }

  public boolean getBoolean(@NotNull String name) { return isTrueValue(name); }

  public boolean getBoolean(@NotNull String name, boolean defaultValue) { return isValueSet(name) ? isTrueValue(name) : defaultValue; }

  public int getInt(@NotNull String name, int defaultValue) {
    try {
      String value = getValue(name);
      return value == null ? defaultValue : Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public @Nullable String @Nullable [] getValues(@NotNull String name) {
    String value = getValue(name);
    return value == null ? null : value.split("\n");
  }

  public void setValues(@NotNull String name, @Nullable String @Nullable [] values) {
    setValue(name, values == null ? null : String.join("\n", values));
  }
}
