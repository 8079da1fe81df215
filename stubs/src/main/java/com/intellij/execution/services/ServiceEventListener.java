/* Stand-in for the IDE host: events about the services of the services view. */
package com.intellij.execution.services;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServiceEventListener {
  Topic<ServiceEventListener> TOPIC = new Topic<>("services topic", ServiceEventListener.class, Topic.BroadcastDirection.TO_CHILDREN);

  void handle(@NotNull ServiceEvent event);

  enum EventType {
    RESET, SERVICE_ADDED, SERVICE_REMOVED, SERVICE_CHANGED, SERVICE_STRUCTURE_CHANGED
  }

  final class ServiceEvent {
    public final EventType type;
    public final Object target;
    public final Class<?> contributorClass;
    public final Object parent;

    private ServiceEvent(@NotNull EventType type, @NotNull Object target, @NotNull Class<?> contributorClass, @Nullable Object parent) {
      this.type = type;
      this.target = target;
      this.contributorClass = contributorClass;
      this.parent = parent;
    }

    public static @NotNull ServiceEvent createEvent(@NotNull EventType type, @NotNull Object target, @NotNull Class<?> contributorClass) {
      return new ServiceEvent(type, target, contributorClass, null);
    }

    public static @NotNull ServiceEvent createResetEvent(@NotNull Class<?> contributorClass) {
      return new ServiceEvent(EventType.RESET, contributorClass, contributorClass, null);
    }

    public static @NotNull ServiceEvent createServiceAddedEvent(@NotNull Object target, @NotNull Class<?> contributorClass, @Nullable Object parent) {
      return new ServiceEvent(EventType.SERVICE_ADDED, target, contributorClass, parent);
    }

    @Override
    public String toString() { return type + ": " + target + " (" + contributorClass.getSimpleName() + ")"; }
  }
}
