/* Stand-in for the IDE host: an extension point; its extensions are the classes plugin.xml registers for it. */
package com.intellij.openapi.extensions;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostApplication;

import java.util.List;

public final class ExtensionPointName<T> {
  private final String name;

  public ExtensionPointName(@NotNull String name) { this.name = name; }

  public static <T> @NotNull ExtensionPointName<T> create(@NotNull String name) { return new ExtensionPointName<>(name); }

  public @NotNull String getName() { return name; }

  @SuppressWarnings("unchecked")
  public @NotNull List<T> getExtensionList() {
    return (List<T>)((HostApplication)ApplicationManager.getApplication()).extensions(name);
  }

  /** The extensions for a project (made for that project, with its constructor forms) or the application. */
  @SuppressWarnings("unchecked")
  public @NotNull List<T> getExtensionList(@Nullable com.intellij.openapi.components.ComponentManager area) {
    return area instanceof standin.host.HostProject ? (List<T>)((standin.host.HostProject)area).extensions(name) : getExtensionList();
  }

  public @NotNull Object[] getExtensions() { return getExtensionList().toArray(); }

  public <V extends T> @Nullable V findExtension(@NotNull Class<V> instanceOf) {
    for (T extension : getExtensionList()) if (instanceOf.isInstance(extension)) return instanceOf.cast(extension);
    return null;
  }

  @Override public String toString() { return name; }
}
