package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesStorageClassMapper
import com.intellij.openapi.Disposable
import io.kubernetes.client.openapi.models.V1StorageClass
import io.kubernetes.client.openapi.models.V1StorageClassList
import javax.swing.Icon

/**
 * Lists storage classes, one descriptor node per storage class.
 */
class KubernetesStorageClassesServiceViewContributor(
    apiModel: KubernetesApiModel,
    parentDisposable: Disposable
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1StorageClass, V1StorageClassList, KubernetesResourceServiceViewDescriptor<V1StorageClass>>(
    apiModel,
    parentDisposable,
    KubernetesStorageClassMapper
) {
    /**
     * Group icon; the failed icon layers an error mark over this same icon.
     */
    override fun getDescriptorIcon(): Icon =
        AllIcons.Nodes.DataTables

    override fun getDescriptorFailedIcon(): Icon =
        StorageClassesFailed

    /**
     * Item nodes use a column icon, unlike the table icon of the group.
     */
    override fun createService(resource: V1StorageClass, disposable: Disposable) =
        KubernetesResourceServiceViewDescriptor(
            resource,
            apiModel, disposable, mapper,
            AllIcons.Nodes.DataColumn
        )
}
