/* Stand-in for the IDE host: where notifications go. Bus.notify prints the notification's title and content
   to standard output, keeps it, and publishes it on the application's message bus. */
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface Notifications {
  Topic<Notifications> TOPIC = new Topic<>("Notifications", Notifications.class, Topic.BroadcastDirection.TO_CHILDREN);

  default void notify(@NotNull Notification notification) { }

  final class Bus {
    private static final List<Notification> SHOWN = new CopyOnWriteArrayList<>();

    private Bus() { }

    /** The notifications shown so far. */
    public static @NotNull List<Notification> getShown() { return List.copyOf(SHOWN); }

    public static void notify(@NotNull Notification notification) { notify(notification, null); }

    public static void notify(@NotNull Notification notification, @Nullable Project project) {
      SHOWN.add(notification);
      System.out.println("[notification] " + notification);
      if (project != null && !project.isDisposed()) {
        project.getMessageBus().syncPublisher(TOPIC).notify(notification);
      }
      else if (ApplicationManager.getApplication() != null) {
        ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).notify(notification);
      }
    }
  }
}
