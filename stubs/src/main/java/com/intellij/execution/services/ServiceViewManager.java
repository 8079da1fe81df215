/* Stand-in for the IDE host: the services view of a project. It has no window; it records what is selected
   and expanded, and names the tool window of a contributor from its ServiceViewToolWindowDescriptor. */
package com.intellij.execution.services;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceViewManager {
  private static final Map<Project, ServiceViewManager> INSTANCES = new ConcurrentHashMap<>();
  private final Project project;
  private volatile Object selected;
  private final List<Object> expanded = new CopyOnWriteArrayList<>();

  protected ServiceViewManager(@NotNull Project project) { this.project = project; }

  public static @NotNull ServiceViewManager getInstance(@NotNull Project project) {
    return INSTANCES.computeIfAbsent(project, ServiceViewManager::new);
  }

  public void select(@NotNull Object service, @NotNull Class<?> contributorClass, boolean activate, boolean focus) { selected = service; }

  public void expand(@NotNull Object service, @NotNull Class<?> contributorClass) { expanded.add(service); }

  public void extract(@NotNull Object service, @NotNull Class<?> contributorClass) { }

  public @Nullable Object getSelected() { return selected; }

  public @NotNull List<Object> getExpanded() { return List.copyOf(expanded); }

  /** The tool window the contributor's services are shown in: its own, or "Services". */
  public @Nullable String getToolWindowId(@NotNull Class<?> contributorClass) {
    try {
      Object contributor = contributorClass.getDeclaredConstructor().newInstance();
      if (contributor instanceof ServiceViewContributor<?> c && c.getViewDescriptor(project) instanceof ServiceViewToolWindowDescriptor d) {
        return d.getToolWindowId();
      }
    }
    catch (ReflectiveOperationException | RuntimeException ignored) {
    }
    return "Services";
  }
}
