package com.intellij.kubernetes.view.ui

import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import io.kubernetes.client.openapi.models.V1Container

/**
 * Console panel for a single pod container; log, console and shell panels all use the container
 * as their key.
 */
open class KubernetesPodContainerPanel(
  container: V1Container,
  parentDisposable: Disposable,
  project: Project,
  console: ConsoleView,
  additionalActions: DefaultActionGroup = DefaultActionGroup()
) : KubernetesConsoleViewPanel<V1Container>(container, parentDisposable, project, console, additionalActions) {

  /**
   * Matches a container of the same name.
   */
  override fun supports(key: Any): Boolean {
    return this.key.name == (key as? V1Container)?.name
  }
}
