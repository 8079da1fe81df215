/* Stand-in for the IDE host: an action shown in a notification. */
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

public abstract class NotificationAction extends DumbAwareAction {
  /** The notification the action is performed from (set by the host before actionPerformed). */
  private Notification notification;

  public NotificationAction(@Nullable String text) { super(text); }

  public NotificationAction(@NotNull Supplier<String> text) { super(text); }

  @Override
  public final void actionPerformed(@NotNull AnActionEvent e) {
    // With no notification set, a blank INFORMATION notification is passed; IntelliJ's
    // NotificationAction takes the notification from the event's data context instead.
    actionPerformed(e, notification != null ? notification : new Notification("", "", NotificationType.INFORMATION));
  }

  public abstract void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification);

  public static @NotNull NotificationAction create(@NotNull String text, @NotNull Runnable action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) { action.run(); }
    };
  }

  public static @NotNull NotificationAction createSimpleExpiring(@NotNull String text, @NotNull Runnable action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        notification.expire();
        action.run();
      }
    };
  }
}
