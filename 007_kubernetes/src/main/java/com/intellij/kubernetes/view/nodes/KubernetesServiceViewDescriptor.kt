/*
 * Base descriptor for a service-view node that holds one Kubernetes resource and its mapper. The
 * toolbar and the popup get the same actions: common resource actions, a separator, then the
 * subclass's custom group. refresh swaps in the newer resource object and pushes it into the
 * content only if the content already exists. The mapper decides navigation matches, and the
 * current context plus the selected resource are published for actions.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.KubernetesResourceRefreshable
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_CONTEXT
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_RESOURCES
import com.intellij.kubernetes.view.ui.actions.SelectedKubernetesResource
import com.intellij.kubernetes.view.ui.actions.createResourceCommonActions
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope
import javax.swing.Icon

abstract class KubernetesServiceViewDescriptor<T : KubernetesObject, C>(
    name: String,
    icon: Icon?,
    apiModel: KubernetesApiModelInterface,
    parentCoroutineScope: CoroutineScope,
    var resource: T,
    val mapper: KubernetesResourceMapper<T, *>
) : ContentServiceViewDescriptorBase<C>(name, icon, apiModel, parentCoroutineScope), KubernetesResourceRefreshable<T>, UiDataProvider {

    /**
     * A new group is built on every call, so the custom actions reflect the subclass's current
     * state.
     */
    override fun getToolbarActions(): ActionGroup =
        DefaultActionGroup(createResourceCommonActions(), Separator.create(), createCustomActions())

    /**
     * The composition is identical to the toolbar's, so both menus offer the same actions.
     */
    override fun getPopupActions(): ActionGroup =
        DefaultActionGroup(createResourceCommonActions(), Separator.create(), createCustomActions())

    protected abstract fun createCustomActions(): DefaultActionGroup

    /**
     * The new resource is stored first, so later reads such as getId see it. The refresh is
     * forwarded only when the content is already initialized, which avoids creating content just
     * to refresh it, and only when that content is itself refreshable.
     */
    override suspend fun refresh(resource: T) {
        this.resource = resource
        if (contentInitializer.isInitialized()) {
            (contentInitializer.getValue() as? KubernetesResourceRefreshable<T>)?.refresh(resource)
        }
    }

    /**
     * Whether navigation data points at this node is left to the mapper. The API model is handed
     * over as a lambda rather than a value.
     */
    override fun shouldNavigate(navigationData: KubernetesResourceNavigationData): Boolean =
        mapper.isAcceptedFor(resource, navigationData) { apiModel }

    /**
     * Unlike the subclass, this does not call super. It publishes the context and a one-element
     * list wrapping this node's resource with the mapper's entity.
     */
    override fun uiDataSnapshot(sink: DataSink) {
        sink[KUBERNETES_CONTEXT] = apiModel.currentContextObject
        sink[KUBERNETES_RESOURCES] = listOf(SelectedKubernetesResource(mapper.entity, false, resource))
    }
}
