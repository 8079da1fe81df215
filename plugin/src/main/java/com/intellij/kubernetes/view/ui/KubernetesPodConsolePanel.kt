package com.intellij.kubernetes.view.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.openapi.models.V1Container

/**
 * Console attached to the main process of a pod's container.
 */
class KubernetesPodConsolePanel(container: V1Container, parentDisposable: Disposable, project: Project)
  : KubernetesPodContainerPanel(container, parentDisposable, project, createKubernetesTerminalConsole(project))
