/*
 * Builds the service view node for one Kubernetes context: a descriptor that shows the context
 * name, namespace, a connection badge and a tooltip, plus a child list of category contributors
 * built on demand. Both the presentation and the child list sit in recomputable caches. Collectors
 * on cluster status, the refresh flag, the namespace and Telepresence availability clear these
 * caches and fire service events so the view reads them again. Navigation requests from the
 * project message bus go to the children first, and this node is selected if none of them handles
 * the request.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener.EventType
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewManager
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiModel.Connected
import com.intellij.kubernetes.api.KubernetesApiModel.Connecting
import com.intellij.kubernetes.api.KubernetesApiModel.FailedToConnect
import com.intellij.kubernetes.api.KubernetesApiModel.NotConnected
import com.intellij.kubernetes.api.KubernetesApiModel.Reconnecting
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesClusterConnectionManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.telepresence.TelepresenceInterceptionsContributor
import com.intellij.kubernetes.util.RecomputableDisposableValue
import com.intellij.kubernetes.util.RecomputableValue
import com.intellij.kubernetes.view.inEditor.showContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentPreviewInEditor
import com.intellij.kubernetes.view.navigation.KubernetesNavigationManager
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesContextLogPanel
import com.intellij.kubernetes.view.ui.actions.KubernetesDeletableServiceViewDescriptor
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActionsForPopup
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActionsForToolbar
import com.intellij.kubernetes.view.ui.createCopyableLabel
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleTextAttributes
import icons.RemoteServersIcons
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Equality and hash code depend only on apiModel, so two contributors built for the same model
 * count as the same node.
 */
internal class KubernetesContextServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesServiceViewContributorBase<KubernetesNavigatableServiceViewContributor<*>>(apiModel.currentContext, apiModel, parentCoroutineScope), KubernetesServiceViewContributorBased<KubernetesNavigatableServiceViewContributor<*>> {

  /**
   * Built lazily and rebuilt after clear(); an invalid model yields an empty list. listOfNotNull
   * drops the Telepresence entry unless operation actions are shown and a single namespace is
   * selected, so with all namespaces the list holds six contributors instead of seven.
   */
  private val services: RecomputableDisposableValue<List<KubernetesNavigatableServiceViewContributor<*>>> = RecomputableDisposableValue(this) { _ ->
    if (!apiModel.isValid()) return@RecomputableDisposableValue emptyList()

    val list = listOfNotNull(
      KubernetesWorkloadsServiceViewContributor(apiModel, coroutineScope),
      if (apiModel.telepresenceModel.shouldShowOperationsActions && !apiModel.isAllNamespaces) TelepresenceInterceptionsContributor(apiModel, coroutineScope) else null,
      KubernetesNetworkServiceViewContributor(apiModel, coroutineScope),
      KubernetesConfigurationServiceViewContributor(apiModel, coroutineScope),
      KubernetesStorageServiceViewContributor(apiModel, coroutineScope),
      KubernetesCustomResourceDefinitionsServiceViewContributor(apiModel, coroutineScope),
      KubernetesEventsServiceViewContributor(apiModel, coroutineScope))

    // Registering each child under this contributor ties the child's disposal to this node's
    // lifetime.
    for (contributor in list) {
      Disposer.register(this, contributor)
    }

    return@RecomputableDisposableValue list
  }

  private val basicIcon: Icon = KubernetesIcons.Kubernetes_Y

  private val descriptor = object : KubernetesDeletableServiceViewDescriptor {

    // Recomputed on the first read after clear(). A context "dev" in namespace "default" reads
    // "dev [default]", with the namespace in gray. A valid model gets its icon badged by
    // connection status; an invalid one gets the shared failed icon and its error message as
    // tooltip.
    val presentationValue: RecomputableValue<ItemPresentation> = RecomputableValue {
      val presentationData = PresentationData()
      presentationData.addText(apiModel.currentContext, SimpleTextAttributes.REGULAR_ATTRIBUTES)
      presentationData.addText(" [" + apiModel.getNamespace() + "]", SimpleTextAttributes.GRAYED_ATTRIBUTES)
      presentationData.icon = if (apiModel.isValid()) addConnectStatus(basicIcon) else kubernetesFailed
      if (apiModel.isValid()) {
        presentationData.tooltip = if (apiModel.isWatchingForSomeResource()) KubernetesBundle.message("tooltip.automatic.refresh.enabled") else KubernetesBundle.message("tooltip.automatic.refresh.disabled")
      }
      else {
        presentationData.setTooltip(apiModel.getErrorMessage())
      }
      presentationData
    }

    // The component comes from contentFunction with this contributor as its disposable parent, so
    // a failed context shows its error text and other contexts show the log panel.
    val content: RecomputableDisposableValue<JComponent> = RecomputableDisposableValue(this@KubernetesContextServiceViewContributor, contentFunction(apiModel))

    // These two watchers only redraw the node (SERVICE_CHANGED); the child list is not rebuilt
    // here.
    init {
      apiModel.startCollectionWatchingUpdateFlow {
        refreshPresentation(EventType.SERVICE_CHANGED)
      }
      apiModel.coroutineScope.launch {
        apiModel.clusterStatus.collectLatest {
          refreshPresentation(EventType.SERVICE_CHANGED)
        }
      }
    }

    override fun getPresentation() = presentationValue.getValue()

    // content.getValue() runs before takeUnless, so the component is built even when editor mode
    // returns null and nothing is shown inline.
    override fun getContentComponent(): JComponent? = content.getValue().takeUnless { showServiceViewContentInEditor }

    override fun isContentPartVisible() = !showServiceViewContentInEditor

    // listOfNotNull drops any action id that ActionManager does not resolve, so the group holds
    // only registered actions.
    override fun getPopupActions(): ActionGroup {
      return DefaultActionGroup(listOfNotNull(
        ActionManager.getInstance().getAction("Kubernetes.ConnectCluster"),
        createNodeCommonActionsForPopup(),
        Separator.create(),
        ActionManager.getInstance().getAction("Telepresence.ConnectInterception"),
        ActionManager.getInstance().getAction("Telepresence.Quit")
      ))
    }

    override fun getToolbarActions(): ActionGroup {
      return DefaultActionGroup(listOfNotNull(
        ActionManager.getInstance().getAction("Kubernetes.ConnectCluster"),
        createNodeCommonActionsForToolbar(),
        Separator.create(),
        ActionManager.getInstance().getAction("Telepresence.ConnectInterception"),
        ActionManager.getInstance().getAction("Telepresence.Quit")
      ))
    }

    // When not connected, the connection attempt runs on a background dispatcher and the node is
    // expanded on the EDT once it finishes. The method does not wait for it and carries on to the
    // branches below.
    override fun handleDoubleClick(event: MouseEvent): Boolean {
      if (!apiModel.isConnected()) {
        apiModel.coroutineScope.launch(Dispatchers.Default) {
          KubernetesClusterConnectionManager.tryConnectToCluster(apiModel)
          withContext(Dispatchers.EDT) {
            ServiceViewManager.getInstance(apiModel.project).expand(this@KubernetesContextServiceViewContributor, KubernetesServiceViewContributor::class.java)
          }
        }
      }

      // Outside editor mode the base class decides the result; in editor mode the content opens in
      // an editor and true marks the click as handled. id!! throws if the descriptor has no id.
      if (!showServiceViewContentInEditor) return super.handleDoubleClick(event)

      showContentInEditor(
        project = apiModel.project,
        component = content.getValue(),
        selected = this,
        presentation = getPresentation(),
        id = id!!,
        parentDisposable = this@KubernetesContextServiceViewContributor
      )
      return true
    }

    // Selection opens a preview editor only when the preview setting is on; otherwise it does
    // nothing.
    override fun onNodeSelected(selectedServices: List<Any?>?) {
      if (!showServiceViewContentPreviewInEditor) return

      showContentInEditor(
        project = apiModel.project,
        component = content.getValue(),
        selected = this,
        presentation = getPresentation(),
        id = id!!,
        parentDisposable = this@KubernetesContextServiceViewContributor,
        isPreview = true)
    }

    // Falls back to "<unknown>" when the presentation has no text.
    override fun getDeletableName() = getPresentation().presentableText ?: "<unknown>"
  }

  /**
   * The message bus connection is disposed with this contributor. UNDISPATCHED makes each
   * collector begin at once in the constructor's thread, up to its first suspension. Status
   * changes fire SERVICE_STRUCTURE_CHANGED because getServices returns children only in some
   * states.
   */
  init {
    val connection = apiModel.project.messageBus.connect(this)
    coroutineScope.launch(Dispatchers.EDT, CoroutineStart.UNDISPATCHED) {
      apiModel.clusterStatus.collectLatest {
        refreshPresentation(EventType.SERVICE_STRUCTURE_CHANGED)
      }
    }
    coroutineScope.launch(Dispatchers.EDT, CoroutineStart.UNDISPATCHED) {
      // While a refresh runs, only the node is redrawn. When it ends, the cached content and child
      // list are dropped so both are rebuilt from fresh data.
      KubernetesApiProvider.getInstanceAsync(apiModel.project).isRefreshingFlow.collect { isRefreshing: Boolean ->
        if (isRefreshing) refreshPresentation(EventType.SERVICE_CHANGED)
        else {
          descriptor.content.clear()
          refreshServices()
        }
      }
    }
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      // collectLatest cancels a pending rebuild when the namespace changes again.
      apiModel.namespaceFlow.collectLatest {
        refreshServices()
      }
    }
    // The manager broadcasts to every context; only events carrying this apiModel are handled, and
    // navigation runs in a coroutine because it suspends.
    connection.subscribe(KubernetesNavigationManager.TOPIC, KubernetesNavigationManager { eventApiModel, navigationData ->
      if (apiModel == eventApiModel) {
        coroutineScope.launch { navigate(navigationData) }
      }
    })
    // Availability decides whether the Telepresence contributor is in the list, so each change
    // rebuilds the children.
    apiModel.telepresenceModel.availabilityFlow.onEach { refreshServices() }.launchIn(coroutineScope)
  }

  /**
   * Connecting and NotConnected share the suspend badge; FailedToConnect gets the error mark.
   */
  private val connectedBadge: Icon
    get() = when (apiModel.clusterStatus.value) {
      Connected -> RemoteServersIcons.ResumeScaled
      is Connecting -> RemoteServersIcons.SuspendScaled
      FailedToConnect -> AllIcons.Nodes.ErrorMark
      NotConnected -> RemoteServersIcons.SuspendScaled
    }

  private fun addConnectStatus(baseIcon: Icon): Icon {
    // While connecting, the animated spinner replaces the whole icon instead of being layered over
    // it.
    return if (apiModel.clusterStatus.value is Connecting) AnimatedIcon.Default.INSTANCE else LayeredIcon.layeredIcon(baseIcon, connectedBadge)
  }

  /**
   * The structure event makes the view call getServices again, which rebuilds the list cleared
   * here.
   */
  private fun refreshServices() {
    services.clear()
    refreshPresentation(EventType.SERVICE_STRUCTURE_CHANGED)
  }

  /**
   * Clearing first ensures the view gets a newly computed presentation when it handles the event.
   */
  private fun refreshPresentation(eventType: EventType) {
    descriptor.presentationValue.clear()
    fireKubernetesServiceChanged(apiModel.project, eventType, this)
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    return descriptor
  }

  override fun getServices(project: Project): List<KubernetesNavigatableServiceViewContributor<*>> {
    // Children are shown only while connected or reconnecting; in every other state the list is
    // not even built.
    return if (apiModel.isConnected() || apiModel.clusterStatus.value is Reconnecting) services.getValue() else emptyList()
  }

  /**
   * Compares only apiModel, matching hashCode below.
   */
  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as KubernetesContextServiceViewContributor

    return apiModel == other.apiModel
  }

  override fun hashCode(): Int = apiModel.hashCode()

  /**
   * With an invalid model the children are never consulted, so this node is selected directly.
   */
  private suspend fun navigate(navigationData: KubernetesResourceNavigationData) {
    if (apiModel.isValid()) {
      // a child contributor that handles the navigation wins, otherwise this context gets selected
      val contributors = services.getValue {
        fireKubernetesServiceChanged(apiModel.project, EventType.SERVICE_STRUCTURE_CHANGED, this)
      }
      // any stops at the first child that reports it navigated, so later children are not asked.
      if (contributors.any { it.navigate(navigationData) }) return
      else selectKubernetesService(apiModel.project, this)
    }
    else {
      selectKubernetesService(apiModel.project, this)
    }
  }
}

/**
 * The context icon with an error mark, shared by every context whose configuration failed.
 */
internal val kubernetesFailed: Icon by lazy {
  // The lazy delegate builds the layered icon once, on first use, and every context shares that
  // one instance.
  LayeredIcon.layeredIcon(
    KubernetesIcons.Kubernetes_Y,
    AllIcons.Nodes.ErrorMark
  )
}

/**
 * The content of a context node: the error of a failed context as copyable text, otherwise the log
 * of the commands run for the context.
 */
internal fun contentFunction(apiModel: KubernetesApiModel): (Disposable) -> JComponent = { disposable ->
  apiModel.getErrorMessage()?.let { createCopyableLabel(it) } ?: KubernetesContextLogPanel(disposable, apiModel)
}
