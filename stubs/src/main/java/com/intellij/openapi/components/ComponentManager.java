/* Stand-in for the IDE host: a container of services with a message bus. */
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(@NotNull Class<T> serviceClass);
  default <T> @Nullable T getServiceIfCreated(@NotNull Class<T> serviceClass) { return getService(serviceClass); }
  @NotNull MessageBus getMessageBus();
  boolean isDisposed();
  /** Whether the container is disposed or being disposed. */
  default boolean isNonethelessDisposed() { return isDisposed(); }
  @NotNull Disposable getDisposed();
}
