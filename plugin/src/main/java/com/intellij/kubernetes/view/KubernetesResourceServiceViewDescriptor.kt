/*
 * Gives any Kubernetes object a service-view descriptor whose content is the generic
 * KubernetesResourceContent. Id, action groups, double-click and editor routing all come from
 * KubernetesResourceServiceViewDescriptorBase, and this class only decides which content type is
 * built.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import io.kubernetes.client.common.KubernetesObject
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

open class KubernetesResourceServiceViewDescriptor<T : KubernetesObject>(resource: T, apiModel: KubernetesApiModel, parentCoroutineScope: CoroutineScope, mapper: KubernetesResourceMapper<T, *>, icon: Icon? = null)
	: KubernetesResourceServiceViewDescriptorBase<T, KubernetesResourceContent<T>>(resource, apiModel, parentCoroutineScope, mapper, icon) {

	/**
	 * Final, so subclasses cannot change the content type; the descriptor passes itself in along
	 * with the base's toolbarActions.
	 */
	final override fun createContent() =
		KubernetesResourceContent(resource, this, apiModel, mapper, toolbarActions)
}
