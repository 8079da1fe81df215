/*
 * Opens a log editor tab for the containers of the selected resource. update shows the action only
 * when the event carries a container loader. actionPerformed loads the containers under a modal
 * progress, turns the cluster-events marker into a flag, and passes a fresh logs manager to
 * openLogsInEditor.
 */
package com.intellij.kubernetes.logs.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.logs.KubernetesContextLogsManager
import com.intellij.kubernetes.logs.openLogsInEditor
import com.intellij.kubernetes.view.nodes.workloads.EventContainerObject
import com.intellij.kubernetes.view.ui.actions.KubernetesModelBasedDumbAwareAction
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

class KubernetesOpenLogsTabForResourceAction : KubernetesModelBasedDumbAwareAction() {

  override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    event.presentation.isEnabledAndVisible = event.serviceContainers != null
  }

  override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val project = apiModel.project
    // The load blocks behind a modal progress dialog. A missing loader or a null result ends the
    // action with no tab opened.
    val containers = runWithModalProgressBlocking(project, title = KubernetesBundle.message("k8s.logs.progress.title.opening.log.tab.for.selected.resource")) {
      event.serviceContainers?.getContainers()
    } ?: return

    val logManager = KubernetesContextLogsManager(apiModel)
    // EventContainerObject is a marker, not a real container. For example, [pod-a,
    // EventContainerObject] sets the events flag to true and leaves [pod-a] as the containers.
    logManager.stateManager.addClusterEventsAsLogs.value = containers.contains(EventContainerObject)
    logManager.stateManager.currentContainers.value = containers - EventContainerObject
    openLogsInEditor(
      apiModel.project,
      apiModel,
      parentDisposable = apiModel.apiProvider as Disposable,
      logManager = logManager,
      selectedComponent = this
    )
  }

}
