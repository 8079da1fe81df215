/* Stand-in for the IDE host: the message bus: publishers deliver to every connection subscribed to the topic. */
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import kotlinx.coroutines.CoroutineScope;
import org.jetbrains.annotations.NotNull;

public interface MessageBus extends Disposable {
  <L> @NotNull L syncPublisher(@NotNull Topic<L> topic);
  @NotNull MessageBusConnection connect();
  @NotNull MessageBusConnection connect(@NotNull Disposable parentDisposable);
  @NotNull SimpleMessageBusConnection connect(@NotNull CoroutineScope coroutineScope);
  default MessageBus getParent() { return null; }
  boolean isDisposed();
}
