/*
 * Cache that forwards each added batch and each clear to its subscribed caches.
 */
package com.intellij.kubernetes.logs

import com.intellij.util.containers.ConcurrentList
import com.intellij.util.containers.ContainerUtil

open class LogSubscribableConsistentCache : LogConsistentCache(), ILogSubscribableConsistentCache {
  private val subscribers: ConcurrentList<LogConsistentCache> = ContainerUtil.createConcurrentList()

  /**
   * The subscriber first receives everything cached so far, then every later batch.
   */
  override fun addSubscriber(anotherCache: LogConsistentCache) {
    subscribers.add(anotherCache)
    anotherCache += logsCache
  }

  override fun removeSubscriber(subscriber: LogConsistentCache) {
    subscribers.remove(subscriber)
  }

  override fun clear() {
    super.clear()
    subscribers.forEach { it.clear() }
  }

  /**
   * Each subscriber receives the full batch, so a filtering subscriber keeps only its own subset.
   */
  override fun plusAssign(newLogs: Collection<KubernetesContextLog>) {
    super.plusAssign(newLogs)
    subscribers.forEach { it += newLogs }
  }
}
