package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesRoleMapper
import com.intellij.openapi.Disposable
import io.kubernetes.client.openapi.models.V1Role
import io.kubernetes.client.openapi.models.V1RoleList

@Suppress("unused")
internal class KubernetesRolesServiceViewContributor(apiModel: KubernetesApiModel, parentDisposable: Disposable) :
	KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Role, V1RoleList, KubernetesResourceServiceViewDescriptor<V1Role>>(apiModel, parentDisposable, KubernetesRoleMapper) {

	/**
	 * No icon is passed, so role descriptors keep a null icon.
	 */
	override fun createService(resource: V1Role, disposable: Disposable) =
		KubernetesResourceServiceViewDescriptor(resource, apiModel, disposable, mapper)
}
