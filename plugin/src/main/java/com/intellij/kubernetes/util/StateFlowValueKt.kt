/*
 * Helpers for StateFlowValue: a coroutine name built from the entity's displayable kinds, and a
 * step that applies one watch event to a state list. Added and modified events store the object,
 * deleted removes it, and bookmark or unknown types only log a warning.
 */
@file:JvmName("StateFlowValueKt")

package com.intellij.kubernetes.util

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.diagnostic.Logger
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.util.Watch
import org.jetbrains.annotations.VisibleForTesting

internal fun <T : KubernetesObject, L : KubernetesListObject> StateFlowValue<T, L>.getCoroutineName(): String {
  return "Getting ${entity.displayableKinds}"
}

@Suppress("UNCHECKED_CAST")
@VisibleForTesting
fun <T : KubernetesObject> updateStateList(list: StateObjectList<T>, event: Watch.Response<*>) {
  val resource: T = event.`object` as T
  // The key is the name followed by the uid, so name web with uid u1 gives webu1; a null uid
  // throws.
  when (event.type) {
    "DELETED" -> list.removeValue("${resource.metadata.name}${resource.metadata.uid!!}")
    "BOOKMARK" -> Logger.getInstance(KubernetesApiProvider::class.java).warn("Metadata processing is not supported yet")
    "ADDED", "MODIFIED" -> list.updateValue("${resource.metadata.name}${resource.metadata.uid!!}", resource)
    else -> Logger.getInstance(KubernetesApiProvider::class.java).warn("Unknown event type: ${event.type}}")
  }
}
