/* Stand-in for the IDE host: the older form of childScope. */
package com.intellij.util

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import com.intellij.platform.util.coroutines.childScope as newChildScope

fun CoroutineScope.childScope(context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope =
  newChildScope("child", context, supervisor)
