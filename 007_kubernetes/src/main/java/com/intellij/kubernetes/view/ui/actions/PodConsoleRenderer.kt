/*
 * Builds the console tab for the action's container. It asks KubernetesLuxPanelsRpc to render a
 * console for the selected resource and turns the returned transfer id into a UI component. That
 * component is then added as a tab to the selected pod's content. The luxDisposable is created
 * first, passed to disposeWith and finally registered under the new tab.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.ide.rpc.getComponent
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.splitApi.KubernetesLuxPanelsRpc
import com.intellij.kubernetes.splitApi.disposeWith
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.project.projectId

internal class PodConsoleRenderer(private val event: AnActionEvent, private val project: Project, private val action: KubernetesPodOpenConsoleAction) {
  suspend fun render() {
    // Throws NullPointerException when no pod descriptor is selected.
    val selectedPodDescriptor = getSelectedPodDescriptor(event)!!
    val luxDisposable = Disposer.newDisposable()
    val luxPanelsRpc = KubernetesLuxPanelsRpc.getInstanceAsync()
    val transferId = luxPanelsRpc.renderConsoleFor(
      projectId = project.projectId(),
      context = getKubernetesContext(event.dataContext)!! ,
      resource = getSelectedKubernetesResources(event)?.singleOrNull()!!,
      action.container
    )
    // A null transfer id skips both calls and leaves component null for the check below.
    val component = transferId?.disposeWith(project, luxDisposable)?.getComponent()
    checkNotNull(component) { "Failed to get luxed component for pod console" }
    // The cast throws ClassCastException if the descriptor's content is not a
    // KubernetesResourceContent.
    val consoleTab = (selectedPodDescriptor.content as KubernetesResourceContent).addConsoleTab(component, KubernetesBundle.message(
      "KubernetesPodContent.console.title", action.container.name
    ))
    // the lux panel lives as long as the console tab
    Disposer.register(consoleTab, luxDisposable)
  }
}
