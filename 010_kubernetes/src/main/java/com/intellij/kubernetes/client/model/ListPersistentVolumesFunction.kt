/*
 * Exposes persistent-volume listing as a function value: the failure and success callbacks go to
 * the provider's listPersistentVolumes, whose returned no-argument function is passed back
 * unchanged.
 */
package com.intellij.kubernetes.client.model

import com.intellij.kubernetes.client.api.kubernetesApiProvider
import io.kubernetes.client.openapi.models.V1PersistentVolumeList

private object ListPersistentVolumesFunction : ((Throwable) -> Unit, (V1PersistentVolumeList) -> Unit) -> (() -> Unit) {

  override operator fun invoke(
    onFailure: (Throwable) -> Unit,
    onSuccess: (V1PersistentVolumeList) -> Unit
  ): () -> Unit {
    return kubernetesApiProvider.listPersistentVolumes(onFailure, onSuccess)
  }

}
