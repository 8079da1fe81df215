/*
 * On completion, closes the watch and detaches it from its owner's current-watch slot.
 */
package com.intellij.kubernetes.util

import com.intellij.kubernetes.api.KubernetesKtorWatch

import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CompletionHandler

private class WatchCompletionHandler<T : KubernetesObject>(private val watch: KubernetesKtorWatch<T>,
                                     private val owner: StateFlowValue<T, *>) : CompletionHandler {

  override fun invoke(cause: Throwable?) {
    watch.close()
    // Clears the slot only if it still holds this watch; otherwise it throws, so a watch that was
    // replaced gets reported.
    if (!owner.currentWatchStateFlow.compareAndSet(watch, null)) throw RuntimeException("Collecting watch was missed")
  }
}
