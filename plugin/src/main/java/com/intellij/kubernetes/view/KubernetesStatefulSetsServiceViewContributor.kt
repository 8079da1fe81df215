/*
 * Lists StatefulSet objects in the services view through the cached-value base class and
 * KubernetesStatefulSetMapper. The group node uses the ChangedFilesAll icon while each stateful
 * set node uses ChangedFiles, and the failed state comes from StatefulSetsFailed.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesStatefulSetMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1StatefulSet
import io.kubernetes.client.openapi.models.V1StatefulSetList
import javax.swing.Icon

class KubernetesStatefulSetsServiceViewContributor(
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1StatefulSet, V1StatefulSetList, KubernetesResourceServiceViewDescriptor<V1StatefulSet>>(
    apiModel,
    parentCoroutineScope,
    KubernetesStatefulSetMapper
) {
    override fun getDescriptorIcon(): Icon =
        AllIcons.Scope.ChangedFilesAll

    override fun getDescriptorFailedIcon(): Icon =
        StatefulSetsFailed

    /**
     * The return type is inferred as KubernetesResourceServiceViewDescriptor<V1StatefulSet>, which
     * matches the third type argument of the base class.
     */
    override fun createService(resource: V1StatefulSet) =
        KubernetesResourceServiceViewDescriptor(
            resource,
            apiModel, coroutineScope, mapper,
            AllIcons.Scope.ChangedFiles
        )
}
