/* Stand-in for the IDE host: the older form of service lookup. */
package com.intellij.openapi.components;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class ServiceManager {
  private ServiceManager() { }
  public static <T> T getService(@NotNull Class<T> serviceClass) { return ApplicationManager.getApplication().getService(serviceClass); }
  public static <T> T getService(@NotNull Project project, @NotNull Class<T> serviceClass) { return project.getService(serviceClass); }
}
