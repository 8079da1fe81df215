/*
 * Shows Kubernetes roles in the service view by pairing the shared cached-value contributor base
 * with the role mapper, so that each cached V1Role becomes a generic resource descriptor.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesRoleMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1Role
import io.kubernetes.client.openapi.models.V1RoleList

/**
 * Only createService is overridden here, so the descriptor icon and the failed icon come from the
 * base contributor.
 */
@Suppress("unused")
internal class KubernetesRolesServiceViewContributor(apiModel: KubernetesApiModel, parentCoroutineScope: CoroutineScope) :
	KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Role, V1RoleList, KubernetesResourceServiceViewDescriptor<V1Role>>(apiModel, parentCoroutineScope, KubernetesRoleMapper) {

	/**
	 * No icon is passed, so role descriptors keep a null icon.
	 */
	override fun createService(resource: V1Role) =
		KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper)
}
