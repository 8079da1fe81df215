/* Stand-in for the IDE host: a message bus topic: a listener interface with a name. */
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

public class Topic<L> {
  public enum BroadcastDirection { TO_CHILDREN, NONE, TO_PARENT, TO_DIRECT_CHILDREN }

  /** Marks a topic that is published on the application's bus. */
  @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.CLASS)
  public @interface AppLevel { }

  /** Marks a topic that is published on a project's bus. */
  @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.CLASS)
  public @interface ProjectLevel { }

  private final String displayName;
  private final Class<L> listenerClass;
  private final BroadcastDirection direction;

  public Topic(@NotNull String displayName, @NotNull Class<L> listenerClass, @NotNull BroadcastDirection direction) {
    this.displayName = displayName;
    this.listenerClass = listenerClass;
    this.direction = direction;
  }

  public Topic(@NotNull String displayName, @NotNull Class<L> listenerClass) { this(displayName, listenerClass, BroadcastDirection.TO_CHILDREN); }

  public Topic(@NotNull Class<L> listenerClass) { this(listenerClass.getSimpleName(), listenerClass); }

  public Topic(@NotNull Class<L> listenerClass, @NotNull BroadcastDirection direction) { this(listenerClass.getSimpleName(), listenerClass, direction); }

  public static <L> @NotNull Topic<L> create(@NotNull String displayName, @NotNull Class<L> listenerClass) { return new Topic<>(displayName, listenerClass); }

  public static <L> @NotNull Topic<L> create(@NotNull String displayName, @NotNull Class<L> listenerClass, BroadcastDirection direction) {
    return new Topic<>(displayName, listenerClass, direction);
  }

  public @NotNull String getDisplayName() { return displayName; }
  public @NotNull Class<L> getListenerClass() { return listenerClass; }
  public @NotNull BroadcastDirection getBroadcastDirection() { return direction; }
  @Override public String toString() { return displayName; }
}
