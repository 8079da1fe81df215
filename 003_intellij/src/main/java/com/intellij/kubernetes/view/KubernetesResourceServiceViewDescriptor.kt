package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.openapi.Disposable
import io.kubernetes.client.common.KubernetesObject
import javax.swing.Icon

/**
 * Generic descriptor for resources without their own type. The icon stays null unless the
 * contributor passes one.
 */
internal open class KubernetesResourceServiceViewDescriptor<T : KubernetesObject>(resource: T, apiModel: KubernetesApiModel, parentDisposable: Disposable, mapper: KubernetesResourceMapper<T, *>, icon: Icon? = null)
	: KubernetesResourceServiceViewDescriptorBase<T, KubernetesResourceContent<T>>(resource, apiModel, parentDisposable, mapper, icon) {

	/**
	 * Final, so every generic resource gets the same content panel, built with this descriptor's
	 * toolbar actions.
	 */
	final override fun createContent() =
		KubernetesResourceContent(resource, this, apiModel, mapper, toolbarActions)
}
