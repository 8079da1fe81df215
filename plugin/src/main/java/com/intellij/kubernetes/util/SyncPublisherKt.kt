/*
 * Turns a SyncPublisher event into a flow; with a zero buffer, each publish waits until the
 * collector receives the element.
 */
@file:JvmName("SyncPublisherKt")

package com.intellij.kubernetes.util

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow

fun <T> SyncPublisher.Event<out T>.asFlow(): Flow<T> =
  channelFlow {
    this@asFlow.subscribe(this) {
      this@channelFlow.send(it)
    }
    // Keeps the scope open until collection ends; the scope's completion then removes the
    // listener.
    awaitClose()
  }.buffer(0)
