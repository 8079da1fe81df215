/* Stand-in for the IDE host: the data sources of a project. */
package com.intellij.database.dataSource;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class LocalDataSourceManager {
  private final List<LocalDataSource> myDataSources = new CopyOnWriteArrayList<>();

  public static @NotNull LocalDataSourceManager getInstance(@NotNull Project project) { return project.getService(LocalDataSourceManager.class); }

  public void addDataSource(@NotNull LocalDataSource dataSource) { myDataSources.add(dataSource); }

  public @NotNull List<LocalDataSource> getDataSources() { return List.copyOf(myDataSources); }
}
