/*
 * Wraps a KubernetesCachedValue and announces clears and newly computed values on a message-bus
 * topic built from the given name, so other components can subscribe. getBus is called at each
 * publish or subscribe, and a null bus skips that step.
 */
package com.intellij.kubernetes.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic

class KubernetesCachedValueSelfServiced<T>(
  name: String,
  private val getBus: () -> MessageBus?,
  computable: (
    (Throwable) -> Unit,
    (T) -> Unit) -> () -> Unit) {

  private interface ValueListener<T> {
    fun onValueCleared()
    fun onNewValueComputed(newValue: T)
  }

  private val value = KubernetesCachedValue<T>(
    { getBus()?.syncPublisher(topic)?.onNewValueComputed(it) },
    { Disposer.dispose(it) },
    computable
  )

  // One topic per cached value, distinguished by name
  @Suppress("UNCHECKED_CAST")
  private val topic = Topic.create(
    ValueListener::class.java.canonicalName + "." + name,
    ValueListener::class.java) as Topic<ValueListener<T>>

  fun getValue(
    disposable: Disposable,
    onFailure: (Throwable) -> Unit = {},
    onSuccess: (T) -> Unit
  ) {
    // Disposables handed back by the inner value are registered under the caller's disposable, so
    // they are disposed along with it.
    value.getValue(
      { Disposer.register(disposable, it) },
      onFailure,
      onSuccess
    )
  }

  val calculating: Boolean
    get() = value.calculating

  fun clear() {
    value.clear()
    // Listeners hear of the clear only after the inner value has been cleared.
    getBus()?.syncPublisher(topic)?.onValueCleared()
  }

  fun subscribe(
    disposable: Disposable,
    onCleared: () -> Unit = {},
    onNewValue: (T) -> Unit = {}
  ) {
    getBus()?.connect(disposable)?.subscribe(
      topic,
      object : ValueListener<T> {
        override fun onValueCleared() = onCleared.invoke()
        override fun onNewValueComputed(newValue: T) = onNewValue.invoke(newValue)
      }
    )
  }

}
