/*
 * Exposes an untyped flow as a flow of WatchStoppedWithException events, filtering through
 * WatchStoppedWithExceptionFilterCollector each time the flow is collected.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WatchStoppedWithExceptionFlow(private val flow: Flow<Any>) : Flow<WatchStoppedWithException> {

    override suspend fun collect(collector: FlowCollector<WatchStoppedWithException>) {
        flow.collect(WatchStoppedWithExceptionFilterCollector(collector))
    }
}
