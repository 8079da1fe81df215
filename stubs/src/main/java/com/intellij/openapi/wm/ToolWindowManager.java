/* Stand-in for the IDE host: the tool windows of a project. Tool windows are registered on demand
   (registerToolWindow) or by id; they have no window and keep their state (visible, active, title, icon). */
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ToolWindowManager {
  private static final Map<Project, ToolWindowManager> INSTANCES = new ConcurrentHashMap<>();
  private final Project project;
  private final Map<String, ToolWindow> toolWindows = new ConcurrentHashMap<>();
  private volatile String activeId;

  protected ToolWindowManager(@NotNull Project project) { this.project = project; }

  public static @NotNull ToolWindowManager getInstance(@NotNull Project project) {
    return INSTANCES.computeIfAbsent(project, ToolWindowManager::new);
  }

  public @Nullable ToolWindow getToolWindow(@Nullable String id) { return id == null ? null : toolWindows.get(id); }

  public @NotNull ToolWindow registerToolWindow(@NotNull String id) {
    // Registering an id that already exists returns the existing window and publishes
    // toolWindowsRegistered again in this stub; the IDE rejects an id that is already registered.
    ToolWindow result = toolWindows.computeIfAbsent(id, StandInToolWindow::new);
    project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowsRegistered(List.of(id), this);
    return result;
  }

  public @NotNull String @NotNull [] getToolWindowIds() { return toolWindows.keySet().toArray(String[]::new); }

  public void invokeLater(@NotNull Runnable runnable) { ApplicationManager.getApplication().invokeLater(runnable); }

  private final class StandInToolWindow implements ToolWindow {
    private final String id;
    private final JPanel component = new JPanel();
    private boolean visible;
    private boolean available = true;
    private boolean showStripeButton = true;
    private Icon icon;
    private String title;
    private String stripeTitle;

    StandInToolWindow(String id) {
      this.id = id;
      this.stripeTitle = id;
    }

    @Override public @NotNull String getId() { return id; }
    @Override public @NotNull Project getProject() { return project; }
    @Override public boolean isActive() { return id.equals(activeId); }
    @Override public boolean isVisible() { return visible; }
    @Override public boolean isAvailable() { return available; }
    @Override public void setAvailable(boolean available) { this.available = available; }

    @Override
    public void activate(@Nullable Runnable runnable) {
      visible = true;
      activeId = id;
      if (runnable != null) runnable.run();
    }

    @Override
    public void show(@Nullable Runnable runnable) {
      visible = true;
      if (runnable != null) runnable.run();
    }

    @Override
    public void hide(@Nullable Runnable runnable) {
      visible = false;
      if (id.equals(activeId)) activeId = null;
      if (runnable != null) runnable.run();
    }

    @Override public @Nullable Icon getIcon() { return icon; }
    @Override public void setIcon(@NotNull Icon icon) { this.icon = icon; }
    @Override public @Nullable String getTitle() { return title; }
    @Override public void setTitle(@Nullable String title) { this.title = title; }
    @Override public @Nullable String getStripeTitle() { return stripeTitle; }
    @Override public @NotNull JComponent getComponent() { return component; }
    private com.intellij.ui.content.ContentManager contentManager;
    @Override public synchronized @NotNull com.intellij.ui.content.ContentManager getContentManager() {
      if (contentManager == null) contentManager = new com.intellij.ui.content.impl.ContentManagerImpl(true, project);
      return contentManager;
    }
    @Override public boolean isShowStripeButton() { return showStripeButton; }
    @Override public void setShowStripeButton(boolean show) { showStripeButton = show; }
    @Override public String toString() { return "ToolWindow " + id; }
  }
}
