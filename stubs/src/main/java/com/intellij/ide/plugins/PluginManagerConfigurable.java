/* Stand-in for the IDE host: the plugins settings page; enabling plugins is only printed. */
package com.intellij.ide.plugins;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public final class PluginManagerConfigurable {
  private PluginManagerConfigurable() { }

  public static void showPluginConfigurableAndEnable(@Nullable Project project, @NotNull Set<? extends IdeaPluginDescriptor> descriptors) {
    System.out.println("[plugins] enable " + descriptors);
  }
}
