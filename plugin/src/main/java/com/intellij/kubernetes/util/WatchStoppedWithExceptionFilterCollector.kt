/*
 * Accepts values of any type and passes only WatchStoppedWithException instances, smart-cast to
 * that type, to the wrapped collector.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.FlowCollector

class WatchStoppedWithExceptionFilterCollector(
    private val collector: FlowCollector<WatchStoppedWithException>
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        if (value is WatchStoppedWithException) {
            collector.emit(value)
        }
    }
}
