package com.intellij.kubernetes.view.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.openapi.models.V1Container

/**
 * Interactive shell session running in a pod's container.
 */
class KubernetesPodShellPanel(container: V1Container, parentDisposable: Disposable, project: Project)
  : KubernetesPodContainerPanel(container, parentDisposable, project, createKubernetesTerminalConsole(project))
