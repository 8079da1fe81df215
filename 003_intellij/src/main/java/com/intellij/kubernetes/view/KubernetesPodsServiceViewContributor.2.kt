/*
 * Supplies the service-view entries for pods. The cached-value base class is parameterized with
 * V1Pod, V1PodList and the pod mapper, and createService wraps each V1Pod in a
 * KubernetesPodServiceViewDescriptor tied to a disposable. The group shows the plain pods icon
 * normally and a layered icon for its failed state.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.openapi.Disposable
import com.intellij.ui.LayeredIcon.Companion.layeredIcon
import io.kubernetes.client.openapi.models.V1Pod
import io.kubernetes.client.openapi.models.V1PodList
import javax.swing.Icon

@Suppress("unused")
internal class KubernetesPodsServiceViewContributor(apiModel: KubernetesApiModel, parentDisposable: Disposable)
	: KubernetesCachedValueBasedServiceViewContributorDescriptorBased<V1Pod, V1PodList, KubernetesPodServiceViewDescriptor>(apiModel, parentDisposable, KubernetesPodMapper) {

	/**
	 * The descriptor gets the disposable handed in for this resource, not parentDisposable, along
	 * with the inherited apiModel and mapper.
	 */
	override fun createService(resource: V1Pod, disposable: Disposable): KubernetesPodServiceViewDescriptor =
		KubernetesPodServiceViewDescriptor(resource, apiModel, disposable, mapper)

	override val descriptorIcon: Icon
		get() = KubernetesIcons.Pods

	override val descriptorFailedIcon: Icon
		get() = PodsFailed
}

/**
 * Top-level and private, so every contributor instance returns this same object from
 * descriptorFailedIcon; it stacks the error mark over the pods icon.
 */
private val PodsFailed = layeredIcon { arrayOf(KubernetesIcons.Pods, AllIcons.Nodes.ErrorMark) }
