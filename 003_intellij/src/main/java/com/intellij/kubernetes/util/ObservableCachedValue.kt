/*
 * Caches a computed value and announces each newly computed value and each clear over a project
 * message bus. The public constructor creates a topic per instance, the base-class callback
 * publishes new values to it, and clear publishes after the base clear; subscribers attach through
 * a Disposable-bound connection.
 */
package com.intellij.kubernetes.util

import com.intellij.openapi.Disposable
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic

open class ObservableCachedValue<T> private constructor(val name: String,
                                                        private val projectMessageBus: MessageBus,
                                                        private val topic: Topic<ValueListener<T>>,
                                                        compute: suspend () -> T) : CachedValue<T>(
  coroutineName = "Getting $name",
  onNewValue = { newValue -> syncPublisherIfNotDisposed(projectMessageBus, topic)?.onNewValueComputed(newValue) },
  compute = compute) {

  @Suppress("UNCHECKED_CAST")
  constructor(name: String, projectMessageBus: MessageBus, compute: suspend () -> T) : this(
    name = name,
    projectMessageBus = projectMessageBus,
    topic = Topic.create("K8s $name", ValueListener::class.java as Class<ValueListener<T>>, Topic.BroadcastDirection.TO_CHILDREN),
    compute = compute)

  override fun clear() {
    super.clear()

    // A disposed bus cannot publish, so clearing still resets the cache but notifies no one.
    if (projectMessageBus.isDisposed) {
      return
    }
    projectMessageBus.syncPublisher(topic).onValueCleared()
  }

  fun subscribe(disposable: Disposable, onCleared: () -> Unit = {}, onNewValue: (T) -> Unit = {}) {
    // Subscribing after the bus is disposed does nothing; otherwise the connection ends when the
    // disposable is disposed.
    if (projectMessageBus.isDisposed) {
      return
    }
    projectMessageBus.connect(disposable).subscribe(topic, object : ValueListener<T> {
      override fun onValueCleared() = onCleared()
      override fun onNewValueComputed(newValue: T) = onNewValue(newValue)
    })
  }

  private interface ValueListener<T> {
    fun onValueCleared()
    fun onNewValueComputed(newValue: T)
  }
}
