/* Stand-in for the IDE host: a notification. notify() prints its title and content to standard output. */
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Notification {
  private final String groupId;
  private String title;
  private String subtitle;
  private String content;
  private final NotificationType type;
  private Icon icon;
  private String displayId;
  private boolean expired;
  private final List<AnAction> actions = new ArrayList<>();
  private final List<Runnable> whenExpired = new ArrayList<>();

  public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content, @NotNull NotificationType type) {
    this.groupId = groupId;
    this.title = title;
    this.content = content;
    this.type = type;
  }

  public Notification(@NotNull String groupId, @NotNull String content, @NotNull NotificationType type) { this(groupId, "", content, type); }

  public @NotNull String getGroupId() { return groupId; }

  public @NotNull String getTitle() { return title; }

  public @NotNull Notification setTitle(@Nullable String title) {
    this.title = title == null ? "" : title;
    return this;
  }

  public @Nullable String getSubtitle() { return subtitle; }

  public @NotNull Notification setSubtitle(@Nullable String subtitle) {
    this.subtitle = subtitle;
    return this;
  }

  public @NotNull String getContent() { return content; }

  public @NotNull Notification setContent(@Nullable String content) {
    this.content = content == null ? "" : content;
    return this;
  }

  public @NotNull NotificationType getType() { return type; }

  public @Nullable Icon getIcon() { return icon; }

  public @NotNull Notification setIcon(@Nullable Icon icon) {
    this.icon = icon;
    return this;
  }

  public @Nullable String getDisplayId() { return displayId; }

  public @NotNull Notification setDisplayId(@NotNull String displayId) {
    this.displayId = displayId;
    return this;
  }

  public @NotNull Notification addAction(AnAction action) {
    actions.add(action);
    return this;
  }

  public @NotNull Notification addActions(@NotNull Collection<? extends AnAction> actions) {
    this.actions.addAll(actions);
    return this;
  }

  public @NotNull List<AnAction> getActions() { return List.copyOf(actions); }

  public void expire() {
    if (expired) return;
    expired = true;
    whenExpired.forEach(Runnable::run);
  }

  public @NotNull Notification whenExpired(@Nullable Runnable whenExpired) {
    if (whenExpired != null) this.whenExpired.add(whenExpired);
    return this;
  }

  public void notify(@Nullable Project project) { Notifications.Bus.notify(this, project); }

  @Override
  public String toString() {
    return type + " " + title + (subtitle == null ? "" : " (" + subtitle + ")") + ": " + content;
  }
}
