/*
 * Groups the storage-related resource lists under one virtual service view node with the storage
 * icon and a localized name. The child contributors for persistent volumes, persistent volume
 * claims and storage classes are created together on the first read of services, each given the
 * same API model and this contributor as parent.
 */
package com.intellij.kubernetes.view

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.Disposable
import com.intellij.util.concurrency.SynchronizedClearableLazy
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject

class KubernetesStorageServiceViewContributor(
    apiModel: KubernetesApiModel,
    parentDisposable: Disposable
) : KubernetesVirtualNodeServiceViewContributor(apiModel, parentDisposable) {
    override val presentation = PresentationData(
        KubernetesBundle.message("KubernetesStorageServiceViewContributor.descriptorName"),
        null,
        KubernetesIcons.Storages,
        null
    )

    /**
     * The list is built once under a lock; clearing it makes the next read create a fresh set of
     * child contributors.
     */
    override val services: SynchronizedClearableLazy<List<KubernetesCachedValueBasedServiceViewContributorDescriptorBased<out KubernetesObject, out KubernetesListObject, out KubernetesResourceServiceViewDescriptor<out KubernetesObject>>>> =
        SynchronizedClearableLazy {
            listOf(
                KubernetesPersistentVolumesServiceViewContributor(apiModel, this),
                KubernetesPersistentVolumeClaimsServiceViewContributor(apiModel, this),
                KubernetesStorageClassesServiceViewContributor(apiModel, this)
            )
        }
}
