/*
 * A ProxyStatus subtype that pairs a Job with its CoroutineScope and compares by value.
 */
package com.intellij.kubernetes.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class ProxyRunning(val job: Job, val scope: CoroutineScope) : ProxyStatus()
