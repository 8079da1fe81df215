/* Stand-in for the IDE host: the advanced settings. Defaults come from the
   <advancedSetting id="..." default="..."/> entries of plugin.xml; a -D system property of the same
   id wins; values set at run time are kept for the run. */
package com.intellij.openapi.options.advanced;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostApplication;
import standin.host.PluginXml;
import standin.host.Registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdvancedSettings {
  private static final Map<String, String> values = new ConcurrentHashMap<>();
  private static final AdvancedSettings INSTANCE = new AdvancedSettings() { };

  public static @NotNull AdvancedSettings getInstance() { return INSTANCE; }

  public static boolean getBoolean(@NotNull String id) { return Boolean.parseBoolean(value(id)); }
  public static int getInt(@NotNull String id) { return Integer.parseInt(value(id).trim()); }
  public static @NotNull String getString(@NotNull String id) { return value(id); }
  public static <T extends Enum<T>> @NotNull T getEnum(@NotNull String id, @NotNull Class<T> enumClass) { return Enum.valueOf(enumClass, value(id).trim()); }

  public static void setBoolean(@NotNull String id, boolean value) { values.put(id, Boolean.toString(value)); }
  public static void setInt(@NotNull String id, int value) { values.put(id, Integer.toString(value)); }

  private static @NotNull String value(@NotNull String id) {
    // A -D property of the same id hides anything given to setBoolean or setInt, unlike IntelliJ,
    // where the getters return a value once it is set.
    String property = System.getProperty(id);
    if (property != null) return property;
    String value = values.get(id);
    if (value != null) return value;
    String defaultValue = defaultValue(id);
    if (defaultValue == null) throw new IllegalArgumentException("Cannot find advanced setting " + id);
    return defaultValue;
  }

  private static @Nullable String defaultValue(@NotNull String id) {
    PluginXml plugin;
    if (ApplicationManager.getApplication() instanceof HostApplication) plugin = ((HostApplication)ApplicationManager.getApplication()).getPlugin();
    else {
      try {
        plugin = PluginXml.Companion.load(AdvancedSettings.class.getClassLoader());
      }
      catch (RuntimeException e) {
        return null;
      }
    }
    for (Registration registration : plugin.getRegistrations()) {
      if (registration.getKind().equals("com.intellij.advancedSetting") && id.equals(registration.getAttributes().get("id"))) {
        return registration.getAttributes().get("default");
      }
    }
    return null;
  }
}
