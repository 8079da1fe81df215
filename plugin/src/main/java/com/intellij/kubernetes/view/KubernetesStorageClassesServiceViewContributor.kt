/*
 * Lists StorageClass objects in the services view through the cached-value base class and
 * KubernetesStorageClassMapper. The group node uses the DataTables icon while each storage class
 * node uses DataColumn, and the failed state comes from StorageClassesFailed.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesStorageClassMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1StorageClass
import io.kubernetes.client.openapi.models.V1StorageClassList
import javax.swing.Icon

class KubernetesStorageClassesServiceViewContributor(
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1StorageClass, V1StorageClassList, KubernetesResourceServiceViewDescriptor<V1StorageClass>>(
    apiModel,
    parentCoroutineScope,
    KubernetesStorageClassMapper
) {
    override fun getDescriptorIcon(): Icon =
        AllIcons.Nodes.DataTables

    override fun getDescriptorFailedIcon(): Icon =
        StorageClassesFailed

    /**
     * Each V1StorageClass gets its own descriptor sharing this contributor's API model, coroutine
     * scope and mapper; the return type is inferred.
     */
    override fun createService(resource: V1StorageClass) =
        KubernetesResourceServiceViewDescriptor(
            resource,
            apiModel, coroutineScope, mapper,
            AllIcons.Nodes.DataColumn
        )
}
