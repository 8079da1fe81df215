/* Stand-in for the IDE host: a message bundle read from a properties file on the plug-in's class path. */
package com.intellij;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public class DynamicBundle {
  private final String pathToBundle;
  private volatile ResourceBundle bundle;

  protected DynamicBundle(@NotNull String pathToBundle) { this.pathToBundle = pathToBundle; }

  /**
   * bundleClass is ignored here, while IntelliJ loads the bundle with that class's class loader.
   */
  protected DynamicBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) { this(pathToBundle); }

  private ResourceBundle getResourceBundle() {
    if (bundle == null) bundle = ResourceBundle.getBundle(pathToBundle, java.util.Locale.ROOT, getClass().getClassLoader());
    return bundle;
  }

  public @NotNull String getMessage(@NotNull String key, Object @NotNull ... params) {
    String pattern = getResourceBundle().getString(key);
    return params.length == 0 && !pattern.contains("''") ? pattern : MessageFormat.format(pattern, params);
  }

  public @NotNull Supplier<String> getLazyMessage(@NotNull String key, Object @NotNull ... params) {
    return () -> getMessage(key, params);
  }

  public boolean containsKey(@NotNull String key) { return getResourceBundle().containsKey(key); }
}
