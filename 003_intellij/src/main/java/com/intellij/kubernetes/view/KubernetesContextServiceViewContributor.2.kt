/*
 * Builds the Services-view node for one Kubernetes context: a descriptor that shows the context
 * name, namespace, icon and error tooltip, and a list of child contributors. The child list and
 * the descriptor's presentation and content sit in recomputable values that are cleared and
 * rebuilt on the next read. Clearing happens when the API provider's refresh flag changes, when
 * the namespace changes or when telepresence availability changes, and each clear is followed by
 * an event that makes the view query the node again. Navigation requests for the same model arrive
 * over the project message bus and are tried on each child before falling back to selecting this
 * node.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener.EventType
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.telepresence.TelepresenceInterceptionsContributor
import com.intellij.kubernetes.util.RecomputableDisposableValue
import com.intellij.kubernetes.util.RecomputableValue
import com.intellij.kubernetes.util.whenNotDisposed
import com.intellij.kubernetes.util.whenNotDisposedList
import com.intellij.kubernetes.view.inEditor.showContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentPreviewInEditor
import com.intellij.kubernetes.view.navigation.KubernetesNavigationManager
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesContextLogPanel
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActions
import com.intellij.kubernetes.view.ui.createCopyableLabel
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.navigation.ItemPresentation
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.childScope
import java.awt.event.MouseEvent
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Two instances are equal when they wrap an equal apiModel, so the view treats contributors for
 * the same model as one node.
 */
class KubernetesContextServiceViewContributor(
        apiModel: KubernetesApiModel,
        private val coroutineScope: CoroutineScope,
        parentDisposable: Disposable)
    : KubernetesServiceViewContributorBase<KubernetesNavigatableServiceViewContributor<*>>(apiModel, parentDisposable),
      KubernetesServiceViewContributorBased<KubernetesNavigatableServiceViewContributor<*>> {

    /**
     * Children are built only for a valid model; an invalid one yields an empty list. Each child
     * gets the disposable supplied by the recomputable value, not this contributor.
     */
    private val services = RecomputableDisposableValue(this) { parentDisposable ->
        if (apiModel.isValid()) {
            // listOfNotNull drops the telepresence entry when its condition fails, so the list
            // holds seven or six contributors in a fixed order.
            listOfNotNull(
                KubernetesWorkloadsServiceViewContributor(apiModel, coroutineScope.childScope(), parentDisposable),
                if (apiModel.telepresenceModel.shouldShowOperationsActions && !apiModel.isAllNamespaces)
                    TelepresenceInterceptionsContributor(apiModel, parentDisposable) else null,
                KubernetesNetworkServiceViewContributor(apiModel, parentDisposable),
                KubernetesConfigurationServiceViewContributor(apiModel, parentDisposable),
                KubernetesStorageServiceViewContributor(apiModel, parentDisposable),
                KubernetesCustomResourceDefinitionsServiceViewContributor(apiModel, parentDisposable),
                KubernetesEventsServiceViewContributor(apiModel, parentDisposable)
            )
        } else emptyList()
    }

    /**
     * Supplies the node's label, icon, content panel, toolbar and click handling.
     */
    private val descriptor = object : ServiceViewDescriptor {

        // Cached until refreshPresentation clears it; for context "dev" and namespace "default" it
        // renders "dev [default]" with the namespace part grayed.
        val presentationValue = RecomputableValue<ItemPresentation> {
            val data = PresentationData()
            data.addText(apiModel.currentContext, SimpleTextAttributes.REGULAR_ATTRIBUTES)
            data.addText(" [${apiModel.namespace}]", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            data.setIcon(if (apiModel.isValid()) KubernetesIcons.Kubernetes_Y else kubernetesFailed)
            data.setTooltip(apiModel.errorMessage)
            data
        }

        // An error message takes priority and is shown as a copyable label; otherwise a log panel
        // is built with the disposable from the recomputable value.
        val content = RecomputableDisposableValue(this@KubernetesContextServiceViewContributor) { disposable ->
            apiModel.errorMessage?.createCopyableLabel() ?: KubernetesContextLogPanel(disposable, apiModel)
        }

        override fun getPresentation(): ItemPresentation = presentationValue.getValue()

        override fun getContentComponent(): JComponent? {
            // The content is computed before the editor setting is checked, so the cached value
            // exists even when the panel is not embedded.
            val component = whenNotDisposed { content.value }
            return component.takeIf { !showServiceViewContentInEditor }
        }

        // Common node actions, then a separator, then two telepresence actions looked up by id.
        override fun getToolbarActions(): ActionGroup? = whenNotDisposed {
            DefaultActionGroup(
                createNodeCommonActions(),
                Separator.create(),
                ActionManager.getInstance().getAction("Telepresence.ConnectInterception"),
                ActionManager.getInstance().getAction("Telepresence.Quit")
            )
        }

        // With the editor setting on, the click is reported as handled even if no content was
        // produced.
        override fun handleDoubleClick(event: MouseEvent): Boolean {
            if (showServiceViewContentInEditor) {
                whenNotDisposed { content.value }
                    ?.let {
                        showContentInEditor(
                            apiModel.project,
                            it,
                            this,
                            presentation,
                            id!!,
                            this@KubernetesContextServiceViewContributor
                        )
                    }
                return true
            }
            return super.handleDoubleClick(event)
        }

        // Same editor path as a double-click but used as a preview on selection, passing two extra
        // flags.
        override fun onNodeSelected(selectedServices: MutableList<Any?>?) {
            if (showServiceViewContentPreviewInEditor) {
                whenNotDisposed { content.value }
                    ?.let {
                        showContentInEditor(
                            apiModel.project,
                            it,
                            this,
                            presentation,
                            id!!,
                            this@KubernetesContextServiceViewContributor,
                            false,
                            true
                        )
                    }
            }
        }
    }

    init {
        // The connection is tied to this contributor, so the navigation subscription ends when it
        // is disposed.
        apiModel.project.messageBus.connect(this)
            .let { connection ->
                coroutineScope.launch(Dispatchers.EDT, start = CoroutineStart.UNDISPATCHED) {
                    KubernetesApiProvider.getInstanceAsync(apiModel.project)
                        .isRefreshingFlow
                        .collect { refreshing ->
                            if (refreshing) {
                                refreshPresentation(EventType.SERVICE_CHANGED)
                            }
                            else {
                                descriptor.content.clear()
                                refreshServices()
                            }
                        }
                }
                coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                    // collectLatest cancels the block for a namespace that is replaced before the
                    // block finishes.
                    apiModel.namespaceFlow
                        .collectLatest {
                            refreshServices()
                        }
                }
                // Only events for an equal model are handled; others are left to their own
                // contributors.
                connection.subscribe(
                    KubernetesNavigationManager.TOPIC,
                    KubernetesNavigationManager { eventApiModel, navigationData ->
                        if (apiModel == eventApiModel) {
                            // navigate suspends, so it runs in a new coroutine instead of the
                            // listener callback.
                            coroutineScope.launch {
                                navigate(navigationData)
                            }
                        }
                    }
                )
                // Availability decides whether the telepresence child is included, so the child
                // list is rebuilt.
                apiModel.telepresenceModel
                    .availabilityFlow
                    .onEach { refreshServices() }
                    .launchIn(coroutineScope)
            }
    }

    /**
     * Clearing first makes the following event read a freshly built child list.
     */
    private fun refreshServices() {
        services.clear()
        refreshPresentation(EventType.SERVICE_STRUCTURE_CHANGED)
    }

    private fun refreshPresentation(eventType: EventType) {
        descriptor.presentationValue.clear()
        fireKubernetesServiceChanged(apiModel.project, eventType, this)
    }

    override fun getViewDescriptor(project: Project) = descriptor

    fun getServices(project: Project): List<KubernetesNavigatableServiceViewContributor<*>> {
        return whenNotDisposedList {
            services.value
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as KubernetesContextServiceViewContributor

        if (apiModel == other.apiModel) return true

        return false
    }

    override fun hashCode() = apiModel.hashCode()

    /**
     * The lambda given to getValue fires a structure-changed event, and any stops at the first
     * child that reports a successful navigation. If the model is invalid or no child handles the
     * data, this context node itself is selected.
     */
    private suspend fun navigate(navigationData: KubernetesResourceNavigationData) {
        if (apiModel.isValid()) {
            val navigated = services.getValue {
                fireKubernetesServiceChanged(apiModel.project, EventType.SERVICE_STRUCTURE_CHANGED, this@KubernetesContextServiceViewContributor)
            }
                .any { service -> service.navigate(navigationData) }
            if (navigated) return
        }
        selectKubernetesService(apiModel.project, this)
    }
}
