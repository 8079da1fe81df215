/* Stand-in for the IDE host: back-end values (such as process handlers) kept under serializable ids,
   so that the front end can refer to them. A value is kept until the scope it was stored with ends. */
package com.intellij.platform.kernel.ids

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** The kind of a stored value: makes its ids from a number. */
abstract class BackendValueIdType<TID : Any, Value : Any>(val createId: (Long) -> TID)

private val nextId = AtomicLong()
private val values = ConcurrentHashMap<Any, Any>()

fun <TID : Any, Value : Any> storeValueGlobally(coroutineScope: CoroutineScope, value: Value, type: BackendValueIdType<TID, Value>): TID {
  val id = type.createId(nextId.incrementAndGet())
  values[id] = value
  coroutineScope.coroutineContext[Job]?.invokeOnCompletion { values.remove(id) }
  return id
}
