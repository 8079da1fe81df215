/* Stand-in for the IDE host: what the host knows of an installed plugin. */
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IdeaPluginDescriptor {
  @NotNull PluginId getPluginId();

  @Nullable String getName();

  default @Nullable String getVersion() { return null; }

  default @Nullable String getVendor() { return null; }

  default @Nullable ClassLoader getPluginClassLoader() { return IdeaPluginDescriptor.class.getClassLoader(); }

  boolean isEnabled();
}
