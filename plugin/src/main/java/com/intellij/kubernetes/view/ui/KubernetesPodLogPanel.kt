/*
 * Shows one pod container's log in a colored console inside the shared container panel, with
 * toolbar actions to download the log and open a console for that container.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.util.printError
import com.intellij.kubernetes.view.ui.actions.KubernetesPodDownloadLogAction
import com.intellij.kubernetes.view.ui.actions.KubernetesPodOpenConsoleAction
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import io.kubernetes.client.openapi.models.V1Container

class KubernetesPodLogPanel(container: V1Container, parentDisposable: Disposable, project: Project)
  : KubernetesPodContainerPanel(
      container,
      parentDisposable,
      project,
      KubernetesColoredConsoleView(project),
      DefaultActionGroup(
        KubernetesPodDownloadLogAction(container),
        KubernetesPodOpenConsoleAction(container)
      )
    ) {
  /**
   * Reports a failure by printing the throwable into the panel's console through printError rather
   * than rethrowing it.
   */
  fun onError(throwable: Throwable) {
    console.printError(throwable)
  }
}
