/*
 * Base for service-view contributors tied to one API model. The contributor's lifetime is bound to
 * a child coroutine scope. Disposal and scope cancellation are wired both ways: dispose cancels
 * the scope, and the scope ending disposes the contributor through Disposer, so either path tears
 * down both. isDisposed simply reads whether the scope is still active. The current Kubernetes
 * context is published to the UI data snapshot for actions.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_CONTEXT
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.asDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

abstract class KubernetesServiceViewContributorBase<T>(
    name: String,
    val apiModel: KubernetesApiModelInterface,
    parentCoroutineScope: CoroutineScope
) : ServiceViewContributor<T>, CheckedDisposable, UiDataProvider {

    /**
     * The coroutine scope is named after the mapper's displayable kind.
     */
    constructor(
        apiModel: KubernetesApiModelInterface, parentCoroutineScope: CoroutineScope, mapper: KubernetesResourceMapper<*, *>
    ) : this(mapper.entity.displayableKind, apiModel, parentCoroutineScope)

    /**
     * The scope is named "k8s.<name>", for example "k8s.Pods". As a child of the parent scope, it
     * is cancelled when the parent is. This property must be declared above the init block,
     * because the init block reads it.
     */
    protected val coroutineScope = parentCoroutineScope.childScope("k8s.$name")

    init {
        // This makes the contributor a child disposable of the scope, so dispose runs when the
        // scope completes or is cancelled, including through the parent.
        Disposer.register(coroutineScope.asDisposable(), this)
    }

    override fun dispose() {
        coroutineScope.cancel()
    }

    /**
     * Final so that subclasses cannot diverge from the scope-based definition. It becomes true as
     * soon as the scope is cancelled, by any route.
     */
    final override fun isDisposed() = !coroutineScope.isActive

    override fun uiDataSnapshot(sink: DataSink) {
        sink[KUBERNETES_CONTEXT] = apiModel.currentContextObject
    }

    /**
     * The concrete subclass's class is logged, so each contributor kind is counted separately.
     */
    protected fun <T> KubernetesServiceViewContributorBase<T>.reportNodeSelectedStatistics() {
        KubernetesUsageTriggerCollector.SERVICE_VIEW_NODE_SELECTED_EVENT.log(apiModel.project, javaClass)
    }
}
