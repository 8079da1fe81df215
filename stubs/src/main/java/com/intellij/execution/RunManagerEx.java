/* Stand-in for the IDE host: the run manager with configurations' before-run tasks. One per project,
   in memory. */
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class RunManagerEx extends RunManager {
  private static final Key<RunManagerEx> KEY = Key.create("standin.run.manager");

  private final List<RunnerAndConfigurationSettings> settings = new CopyOnWriteArrayList<>();
  /**
   * Tasks live in this manager, keyed by configuration identity; the host keeps before-run tasks
   * on the configuration itself.
   */
  private final Map<RunConfiguration, List<BeforeRunTask<?>>> beforeRunTasks = Collections.synchronizedMap(new IdentityHashMap<>());
  private volatile RunnerAndConfigurationSettings selected;

  public static @NotNull RunManagerEx getInstanceEx(@NotNull Project project) {
    synchronized (KEY) {
      RunManagerEx manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new RunManagerEx();
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  public @NotNull List<BeforeRunTask<?>> getBeforeRunTasks(@NotNull RunConfiguration configuration) {
    List<BeforeRunTask<?>> tasks = beforeRunTasks.get(configuration);
    return tasks == null ? List.of() : List.copyOf(tasks);
  }

  public void setBeforeRunTasks(@NotNull RunConfiguration configuration, @NotNull List<? extends BeforeRunTask<?>> tasks) {
    beforeRunTasks.put(configuration, new ArrayList<>(tasks));
  }

  public @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull RunConfiguration configuration, @Nullable ConfigurationFactory factory) {
    return new RunnerAndConfigurationSettings() {
      @Override public @NotNull RunConfiguration getConfiguration() { return configuration; }
      @Override public ConfigurationFactory getFactory() { return factory; }
      @Override public String toString() { return configuration.getName(); }
    };
  }

  @Override public @Nullable RunnerAndConfigurationSettings getSelectedConfiguration() { return selected; }
  @Override public void setSelectedConfiguration(@Nullable RunnerAndConfigurationSettings settings) { selected = settings; }
  @Override public void addConfiguration(@NotNull RunnerAndConfigurationSettings settings) { if (!this.settings.contains(settings)) this.settings.add(settings); }
}
