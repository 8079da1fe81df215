/* Stand-in for the IDE host: the indexing state of a project. The stand-in host builds no indexes,
   so a project is always "smart" and waiting work runs at once. */
package com.intellij.openapi.project;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DumbService {
  public static final Topic<DumbModeListener> DUMB_MODE = new Topic<>("dumb mode", DumbModeListener.class, Topic.BroadcastDirection.NONE);
  private static final ConcurrentMap<Project, DumbService> INSTANCES = new ConcurrentHashMap<>();
  private final Project project;

  protected DumbService(@NotNull Project project) { this.project = project; }

  public static @NotNull DumbService getInstance(@NotNull Project project) {
    return INSTANCES.computeIfAbsent(project, DumbService::new);
  }

  public static boolean isDumb(@NotNull Project project) { return getInstance(project).isDumb(); }

  public boolean isDumb() { return false; }

  public @NotNull Project getProject() { return project; }

  public interface DumbModeListener {
    default void exitDumbMode() { }
  }
}
