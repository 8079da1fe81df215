/*
 * Shows one Kubernetes resource in a tabbed content manager whose first tab is an information
 * panel built from the multiline-table column descriptors. Further tabs, including console tabs
 * that are selected when they are added, all go through addTab, which attaches the optional
 * toolbar actions. refresh passes a new resource state only to the information panel.
 * uiDataSnapshot exposes the API model's current context to actions.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.execution.services.ServiceViewUIUtils
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.KubernetesResourceRefreshable
import com.intellij.kubernetes.view.mappers.KubernetesColumnDescriptorsProvider
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_CONTEXT
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.JBUI
import io.kubernetes.client.common.KubernetesObject
import javax.swing.JComponent

internal open class KubernetesResourceContent<T : KubernetesObject>(
  resource: T,
  parentDisposable: Disposable,
  val apiModel: KubernetesApiModelInterface,
  columnDescriptorsProvider: KubernetesColumnDescriptorsProvider<T>,
  private val toolbarActionGroup: ActionGroup?
) : Disposable, KubernetesResourceRefreshable<T>, UiDataProvider {

  internal val manager: ContentManager
  private val informationPanel: KubernetesResourceInformationPanel<T>

  override fun dispose() {}

  init {
    // The project argument comes from a getter that reads the constructor property apiModel, so it
    // can be used here even though it is declared below.
    manager = KubernetesResourceContentManager(this, ServiceViewUIUtils.getServicesAlignedTabbedPaneContentUI(), project)
    // Ties this object's disposal to parentDisposable, so it is disposed when the parent is.
    Disposer.register(parentDisposable, this)
    informationPanel = KubernetesResourceInformationPanel<T>(
      resource, this, columnDescriptorsProvider.getColumnDescriptorsForMultilineTable(apiModel)
    )
    // The information tab is created first, so it is the leftmost tab, and it is marked so the
    // user cannot close it.
    addTab(informationPanel, KubernetesBundle.message("KubernetesResourceContent.informationContent.displayName")).run {
      getDisplayName()
      setCloseable(false)
    }
  }

  protected val project: Project
    get() = apiModel.project

  val component: JComponent
    get() = manager.component

  override suspend fun refresh(resource: T) {
    // Only the information panel receives the new state; console and other added tabs keep their
    // own content.
    return informationPanel.refresh(resource)
  }

  /**
   * The content is added to the manager before the border is cleared, because the component's
   * parent is looked up only afterwards; if that parent is missing or is not a JComponent, the
   * border step is skipped.
   */
  internal fun addTab(component: JComponent, displayName: String? = null): Content {
    return manager.factory.createContent(component, displayName, true).also {
      toolbarActionGroup?.let { actions ->
        it.setActions(actions, "ServicesToolbar", component)
      }
      manager.addContent(it)
    }.also {
      (component.parent as? JComponent)?.border = JBUI.Borders.empty()
    }
  }

  @RequiresEdt
  fun addConsoleTab(panel: JComponent, displayName: String? = null): Content {
    // After addTab, the toolbar actions are set again, this time targeting the manager's component
    // rather than the panel; the new tab is then selected with focus requested.
    return addTab(panel, displayName).also {
      it.setComponent(panel)
      toolbarActionGroup?.let { actions ->
        it.setActions(actions, "ServicesToolbar", component)
      }
      manager.setSelectedContent(it, true)
    }
  }

  override fun uiDataSnapshot(sink: DataSink) {
    sink[KUBERNETES_CONTEXT] = apiModel.currentContextObject
  }

}
