/*
 * Lists Kubernetes Service objects in the services view, fetched through the cached-value base
 * class with KubernetesServiceMapper. The group node and each service node share the Services
 * icon, and the failed state shows that icon with an error mark taken from ServicesFailed.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesServiceMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1Service
import io.kubernetes.client.openapi.models.V1ServiceList
import javax.swing.Icon

class KubernetesServicesServiceViewContributor(
    apiModel: KubernetesApiModel,
    parentCoroutineScope: CoroutineScope
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Service, V1ServiceList, KubernetesResourceServiceViewDescriptor<V1Service>>(
    apiModel,
    parentCoroutineScope,
    KubernetesServiceMapper
) {
    override fun getDescriptorIcon(): Icon =
        KubernetesIcons.Services

    override fun getDescriptorFailedIcon(): Icon =
        ServicesFailed

    /**
     * Each V1Service becomes its own descriptor bound to this contributor's API model, coroutine
     * scope and mapper.
     */
    override fun createService(resource: V1Service): KubernetesResourceServiceViewDescriptor<V1Service> =
        KubernetesResourceServiceViewDescriptor(
            resource,
            apiModel, coroutineScope, mapper,
            KubernetesIcons.Services
        )
}
