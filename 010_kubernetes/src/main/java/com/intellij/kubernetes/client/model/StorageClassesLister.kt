/*
 * Exposes storage-class listing as a function object: invoke passes both callbacks unchanged to
 * the API provider's listStorageClasses and returns the no-argument function that call produces.
 */
package com.intellij.kubernetes.client.model

import com.intellij.kubernetes.client.api.getKubernetesApiProvider
import io.kubernetes.client.openapi.models.V1StorageClassList

internal object StorageClassesLister : ((Throwable) -> Unit, (V1StorageClassList) -> Unit) -> () -> Unit {
    override fun invoke(onFailure : (Throwable) -> Unit, onSuccess : (V1StorageClassList) -> Unit) : () -> Unit =
        getKubernetesApiProvider().listStorageClasses(onFailure, onSuccess)
}
