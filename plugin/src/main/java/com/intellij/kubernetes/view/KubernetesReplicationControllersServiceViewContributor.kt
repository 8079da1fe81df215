/*
 * Supplies the service-view entries for replication controllers, scoped by a coroutine scope. The
 * base class is given the replication-controller mapper, and createService wraps each
 * V1ReplicationController in the generic resource descriptor. Both the group icon and each item's
 * icon are KubernetesIcons.ReplicaSets, and the failed icon is ReplicationControllersFailed from
 * the companion file.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesReplicationControllerMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1ReplicationController
import io.kubernetes.client.openapi.models.V1ReplicationControllerList
import javax.swing.Icon

@Suppress("unused")
internal class KubernetesReplicationControllersServiceViewContributor(apiModel: KubernetesApiModel, parentCoroutineScope: CoroutineScope) :
	KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1ReplicationController, V1ReplicationControllerList, KubernetesResourceServiceViewDescriptor<V1ReplicationController>>(apiModel, parentCoroutineScope, KubernetesReplicationControllerMapper) {

	override fun getDescriptorIcon(): Icon = KubernetesIcons.ReplicaSets

	override fun getDescriptorFailedIcon(): Icon = ReplicationControllersFailed

	/**
	 * Each descriptor's coroutines run as children of this contributor's coroutineScope, and the
	 * icon is passed explicitly instead of the null default.
	 */
	override fun createService(resource: V1ReplicationController) =
		KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, KubernetesIcons.ReplicaSets)
}
