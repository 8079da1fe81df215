/*
 * Declares the operations for one kind of Kubernetes resource: an observable cached list, plus
 * suspending read, describe and delete calls that each return text or null.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.util.ObservableCachedValue
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

interface Resources<T : KubernetesObject, L : KubernetesListObject> {

    val list: ObservableCachedValue<L>

    suspend fun read(resource: T): String?

    suspend fun describe(resource: T): String?

    suspend fun delete(resource: T): String?
}
