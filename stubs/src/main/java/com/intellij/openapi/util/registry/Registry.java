/* Stand-in for the IDE host: the registry of fine-tuning keys. Defaults come from the
   <registryKey key="..." defaultValue="..."/> entries of plugin.xml. */
package com.intellij.openapi.util.registry;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostApplication;
import standin.host.PluginXml;
import standin.host.Registration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Registry {
  private static final Map<String, String> changed = new ConcurrentHashMap<>();
  private static volatile Map<String, String> defaults;
  private static volatile PluginXml defaultsSource;

  private Registry() { }

  public static @NotNull RegistryValue get(@NotNull String key) { return new RegistryValue(key); }

  public static boolean is(@NotNull String key) { return get(key).asBoolean(); }

  public static boolean is(@NotNull String key, boolean defaultValue) {
    String value = rawValue(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  public static int intValue(@NotNull String key) { return get(key).asInteger(); }

  public static int intValue(@NotNull String key, int defaultValue) {
    String value = rawValue(key);
    if (value == null) return defaultValue;
    try {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  static @Nullable String rawValue(@NotNull String key) {
    String property = System.getProperty(key);
    if (property != null) return property;
    String value = changed.get(key);
    if (value != null) return value;
    return defaults().get(key);
  }

  static void setValue(@NotNull String key, @Nullable String value) {
    // Values set at run time live only in this map for the life of the process, whereas the IDE's
    // registry also saves changed keys with its settings.
    if (value == null) changed.remove(key); else changed.put(key, value);
  }

  private static Map<String, String> defaults() {
    PluginXml plugin = currentPlugin();
    if (defaults == null || plugin != defaultsSource) {
      Map<String, String> result = new HashMap<>();
      if (plugin != null) {
        for (Registration registration : plugin.getRegistrations()) {
          if (!registration.getKind().equals("com.intellij.registryKey")) continue;
          String key = registration.getAttributes().get("key");
          String value = registration.getAttributes().get("defaultValue");
          if (key != null && value != null) result.put(key, value);
        }
      }
      defaults = result;
      defaultsSource = plugin;
    }
    return defaults;
  }

  /** The plugin.xml of the running host, else the one on the class path. */
  static @Nullable PluginXml currentPlugin() {
    if (ApplicationManager.getApplication() instanceof HostApplication) return ((HostApplication)ApplicationManager.getApplication()).getPlugin();
    try {
      return PluginXml.Companion.load(Registry.class.getClassLoader());
    }
    catch (RuntimeException e) {
      return null;
    }
  }

  static @NotNull List<Registration> registrations() {
    PluginXml plugin = currentPlugin();
    return plugin == null ? List.of() : plugin.getRegistrations();
  }
}
