/*
 * Supplies the service-view entries for replica sets, scoped by a coroutine scope rather than a
 * disposable. The base class is given the replica-set mapper, and createService wraps each
 * V1ReplicaSet in the generic resource descriptor. The failed icon is ReplicaSetsFailed from the
 * companion top-level file.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesReplicaSetMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1ReplicaSet
import io.kubernetes.client.openapi.models.V1ReplicaSetList
import javax.swing.Icon

@Suppress("unused")
internal class KubernetesReplicaSetsServiceViewContributor(apiModel: KubernetesApiModel, parentCoroutineScope: CoroutineScope) :
	KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1ReplicaSet, V1ReplicaSetList, KubernetesResourceServiceViewDescriptor<V1ReplicaSet>>(apiModel, parentCoroutineScope, KubernetesReplicaSetMapper) {

	override fun getDescriptorIcon(): Icon = KubernetesIcons.ReplicaSets

	override fun getDescriptorFailedIcon(): Icon = ReplicaSetsFailed

	/**
	 * The contributor's coroutineScope becomes each descriptor's parent scope, and the explicit
	 * icon replaces the descriptor's null default.
	 */
	override fun createService(resource: V1ReplicaSet) =
		KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, KubernetesIcons.ReplicaSets)
}
