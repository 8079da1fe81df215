/*
 * Shows one Kubernetes container as a node in the IDE services view. It keeps the latest container
 * object in an atomic reference, picks an icon from the container's kind and running state, and
 * lazily builds a content panel for the detail pane. Each refresh swaps the held container,
 * rebuilds the presentation and passes the new object to that panel. The node also offers one log
 * action and publishes its container and API model to actions through the data sink.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.logs.actions.KUBERNETES_SERVICE_CONTAINERS_LOADER
import com.intellij.kubernetes.logs.actions.ServiceObjectContainersLoader
import com.intellij.kubernetes.view.KubernetesRefreshable
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.ui.LayeredIcon
import java.util.concurrent.atomic.AtomicReference
import javax.swing.Icon
import javax.swing.JComponent

class KubernetesContainerServiceViewDescriptor(
  resourceContainer: KubernetesContainerObject,
  val apiModel: KubernetesApiModel,
  parentDisposable: Disposable
) :
  SimpleServiceViewDescriptor(resourceContainer.name, null),
  KubernetesRefreshable<KubernetesContainerObject>,
  UiDataProvider {

  /**
   * Holds the current container; refresh replaces it, and every read of resource goes through it,
   * so readers always get the newest object.
   */
  private val currentContainer: AtomicReference<KubernetesContainerObject> = AtomicReference(resourceContainer)

  internal val resource: KubernetesContainerObject
    get() = currentContainer.get()

  /**
   * Starts without an icon; the init block below overwrites it, so this value only lasts until
   * construction finishes.
   */
  private var _presentation: ItemPresentation = PresentationData(resource.name, null, null, null)

  /**
   * Built on first access from whatever container resource holds at that moment; later updates
   * reach it only through refresh.
   */
  val content: KubernetesContainerContent by lazy {
    KubernetesContainerContent(resource, apiModel, parentDisposable)
  }

  override fun getContentComponent(): JComponent? = content.component

  override fun getPresentation() = _presentation
  init {
    // Determine the icon based on the container status

    val icon = when {
      // Ephemeral containers are checked first so they get their own running or stopped icon; init
      // containers get no layered icon here, unlike in refresh.
      resource is KubernetesEphemeralContainerObjectImpl -> {
        if (resource.isRunning) {
          KubernetesIcons.EphemeralContainer
        } else {
          KubernetesIcons.EphemeralStoppedContainer
        }
      }

      resource.isRunning -> {
        KubernetesIcons.SingleRunningContainer
      }

      else -> {
        KubernetesIcons.SingleStoppedContainer
      }
    }
    _presentation = PresentationData(resource.name, null, icon, null)
  }

  /**
   * The new container must be stored before the icon is chosen, because the ephemeral branch reads
   * resource, which by then returns newResource.
   */
  override fun refresh(newResource: KubernetesContainerObject) {
    currentContainer.set(newResource)
    // Lazy, so the running or stopped icon is only computed by branches that use it; the ephemeral
    // branch never does.
    val statusIcon = lazy {
      if (newResource.isRunning) {
        KubernetesIcons.SingleRunningContainer
      } else {
        KubernetesIcons.SingleStoppedContainer
      }
    }
    val icon = when {
      newResource is KubernetesEphemeralContainerObjectImpl -> {
        if (resource.isRunning) {
          KubernetesIcons.EphemeralContainer
        } else {
          KubernetesIcons.EphemeralStoppedContainer
        }
      }
      // Init containers show the status icon with a process mark layered on top, so a stopped init
      // container shows the stopped icon plus the mark.
      newResource is KubernetesInitContainerObjectImpl -> {
        val layeredIcon = LayeredIcon.layeredIcon {
          arrayOf(
            statusIcon.value,
            AllIcons.Nodes.ProcessMark
          )
        }
        layeredIcon
      }

      else -> {
        statusIcon.value
      }
    }
    _presentation = PresentationData(newResource.name, null, icon, null)
    // Creates the lazy content if it was never shown, then hands it the new container.
    content.refresh(newResource)
  }

  override fun getPopupActions() = getContainerActions()

  override fun getToolbarActions() = getContainerActions()

  /**
   * Builds a fresh group on each call with one action looked up by its ID; the popup and the
   * toolbar share this list.
   */
  private fun getContainerActions(): ActionGroup = DefaultActionGroup().apply {
    val actionManager = ActionManager.getInstance()
    this.add(actionManager.getAction("Kubernetes.Open.Logs.Tab.For.Resource.Action"))

  }

  override fun uiDataSnapshot(sink: DataSink) {
    // getContainers reads resource when it runs, not when the snapshot is taken, so it returns a
    // one-element list with the container current at that later time.
    sink.set(KUBERNETES_SERVICE_CONTAINERS_LOADER, object : ServiceObjectContainersLoader {
      override suspend fun getContainers(): List<KubernetesContainerObject> =
        listOf(this@KubernetesContainerServiceViewDescriptor.resource)
    })
    sink.set(KUBERNETES_API_MODEL, apiModel)
  }
}
