/* Stand-in for the IDE host: the installed plugins. The only plugin here is the one whose plugin.xml the
   host loaded; other plugins are not installed. */
package com.intellij.ide.plugins;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostApplication;

public final class PluginManagerCore {
  private PluginManagerCore() { }

  public static @Nullable IdeaPluginDescriptor getPlugin(@Nullable PluginId id) {
    if (id == null || !(ApplicationManager.getApplication() instanceof HostApplication application)) return null;
    String own = application.getPlugin().getId();
    if (!id.getIdString().equals(own)) return null;
    return new IdeaPluginDescriptor() {
      @Override public @NotNull PluginId getPluginId() { return id; }
      @Override public @Nullable String getName() { return own; }
      @Override public boolean isEnabled() { return true; }
      @Override public String toString() { return "plugin " + own; }
    };
  }

  public static boolean isUnitTestMode() { return false; }
}
