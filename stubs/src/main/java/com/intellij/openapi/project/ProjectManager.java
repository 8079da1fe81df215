/* Stand-in for the IDE host: the projects that are open. */
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProjectManager {
  public static @NotNull ProjectManager getInstance() { return ApplicationManager.getApplication().getService(ProjectManager.class); }
  /**
   * Creates the service if absent; IntelliJ returns null until it exists.
   */
  public static @Nullable ProjectManager getInstanceIfCreated() { return ApplicationManager.getApplication() == null ? null : getInstance(); }
  public abstract Project @NotNull [] getOpenProjects();
  public abstract @NotNull Project getDefaultProject();
}
