package com.intellij.kubernetes

import com.intellij.kubernetes.util.StateValueEvent
import com.intellij.kubernetes.util.WatchStartFailed
import com.intellij.kubernetes.util.WatchStartedEvent
import com.intellij.kubernetes.util.WatchStoppedEvent
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.FlowCollector

/**
 * Counts the watches of one api model that were started, stopped and failed to start, from the
 * events of its resources.
 */
class KubernetesWatchApiStatistics : FlowCollector<StateValueEvent> {
  private val starts = AtomicInteger()
  private val stops = AtomicInteger()
  private val startFails = AtomicInteger()

  override suspend fun emit(value: StateValueEvent) {
    when (value) {
      WatchStartedEvent -> starts.incrementAndGet()
      WatchStoppedEvent -> stops.incrementAndGet()
      WatchStartFailed -> startFails.incrementAndGet()
      else -> Unit
    }
  }

  /**
   * The counts in the order starts, stops, start failures; the usage collector rounds them.
   */
  val roundedSnapShot: List<Int>
    get() = listOf(starts.get(), stops.get(), startFails.get())
}
