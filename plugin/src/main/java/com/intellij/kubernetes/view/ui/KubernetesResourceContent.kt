/*
 * Builds a tabbed content manager for one Kubernetes resource, starting with a non-closable
 * information tab filled from the mapper's column descriptors. Subclasses add further tabs through
 * addTab and addConsoleTab, and both attach the optional toolbar action group to each tab. The
 * instance registers itself under the parent disposable, and the information panel receives this
 * instance as its Disposable argument.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.execution.services.ServiceViewUIUtils
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.impl.ContentManagerImpl
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.JBUI
import io.kubernetes.client.common.KubernetesObject
import kotlin.reflect.safeCast
import javax.swing.JComponent

open class KubernetesResourceContent<T : KubernetesObject>(
  resource: T,
  parentDisposable: Disposable,
  protected val apiModel: KubernetesApiModel,
  mapper: KubernetesResourceMapper<T, *>,
  private val toolbarActionGroup: ActionGroup?
) : Disposable {

  protected val project get() = apiModel.project
  protected val manager: ContentManager

  init {
    val contentUI = ServiceViewUIUtils.getServicesAlignedTabbedPaneContentUI()
    // The anonymous manager adds the help data provider on creation and appends the
    // stop-port-forwarding action to every tab's popup menu.
    manager = object : ContentManagerImpl(contentUI, true, project) {
      init {
        addDataProvider(k8sHelpDataProvider())
      }

      override fun getAdditionalPopupActions(content: Content): List<AnAction> =
        super.getAdditionalPopupActions(content) + ActionManager.getInstance().getAction("Kubernetes.StopPortForwarding")
    }

    // Ties this content's lifetime to the parent disposable; dispose itself does nothing.
    Disposer.register(parentDisposable, this)

    val panel = KubernetesResourceInformationPanel(resource, this, mapper.getColumnDescriptors(apiModel))
    val content = addTab(
        panel,
        KubernetesBundle.message("KubernetesResourceContent.informationContent.displayName"))
    content.displayName
    content.isCloseable = false
  }

  override fun dispose() {
  }

  val component: JComponent
    get() = manager.component

  /**
   * Creates the tab, gives it the toolbar actions when a group was supplied, and adds it to the
   * manager; only after addContent does the component have a parent, whose border is then cleared.
   */
  protected fun addTab(component: JComponent, displayName: String? = null): Content =
    manager
      .factory
      .createContent(component, displayName, true)
      .also { content ->
        toolbarActionGroup?.let { actionGroup -> content.setActions(actionGroup, "ServicesToolbar", component) }
        manager.addContent(content)
        (component.parent as? JComponent)?.apply { border = JBUI.Borders.empty() }
      }

  @RequiresEdt
  protected fun <T : Any> addConsoleTab(key: T, panel: KubernetesConsoleViewPanel<T>, title: String? = null): Content {
    // reuse a tab holding a panel of the same class that supports the key, disposing its old panel
    val existingContent = manager.contents
      .firstOrNull { content -> panel::class.safeCast(content.component)?.supports(key) == true }
      ?.also { content -> Disposer.dispose(content.component as KubernetesConsoleViewPanel<*>) }
    // With no matching tab a new one is added, so a key that no open panel of this class supports
    // gets its own tab.
    val content = existingContent ?: addTab(panel, title)
    // A reused tab still holds its old, already disposed panel, so the new panel is set and the
    // actions are re-attached to it before the tab is selected.
    content.component = panel
    toolbarActionGroup?.let { actionGroup -> content.setActions(actionGroup, "ServicesToolbar", panel) }
    manager.setSelectedContent(content, true)
    return content
  }
}
