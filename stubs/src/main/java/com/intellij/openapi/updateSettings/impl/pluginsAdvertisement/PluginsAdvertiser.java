/* Stand-in for the IDE host: installs plugins from the marketplace. There is no marketplace here: it says so
   and installs nothing. */
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public final class PluginsAdvertiser {

  private PluginsAdvertiser() { }

  public static void installAndEnable(@Nullable Project project, @NotNull Set<PluginId> pluginIds, @NotNull Runnable onSuccess) {
    System.out.println("[plugins] no marketplace here; not installed: " + pluginIds);
  }
}
