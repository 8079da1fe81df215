/*
 * Terminal-style console panel for one port forwarding of a pod, keyed by the forwarding. The pod
 * is kept for module-internal use.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.openapi.models.V1Pod

/**
 * Shows information about forwarding for a single pod.
 * Key: PortForwarding field
 */
class KubernetesPodForwardingPortsPanel(
  internal val pod: V1Pod,
  portForwarding: PortForwarding,
  parentDisposable: Disposable,
  project: Project
) : KubernetesConsoleViewPanel<PortForwarding>(portForwarding, parentDisposable, project, createKubernetesTerminalConsole(project)) {

  override fun supports(key: Any): Boolean {
    // Selection relies on PortForwarding equality, so only an equal forwarding key maps to this
    // panel.
    return this.key == key
  }
}
