/*
 * Pod view that holds console tabs for a container's logs, attached console and shell, plus
 * port-forwarding tabs. On construction it rebuilds a non-closable ports tab for each forwarding
 * the forwarding service lists for the pod and hands each panel to getOrCreate with this API
 * model. The create methods must run on the EDT. Each builds a panel parented to this content,
 * adds it as a tab keyed by container or forwarding, and returns it.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.KubernetesPodPortForwardingService
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Pod

/**
 * Contains tabs for different pod related actions: logs, port-forward & others.
 */
class KubernetesPodContent(
  pod: V1Pod,
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  mapper: KubernetesResourceMapper<V1Pod, *>,
  toolbarActionGroup: ActionGroup?
) : KubernetesResourceContent<V1Pod>(pod, parentDisposable, apiModel, mapper, toolbarActionGroup) {

  init {
    val portForwardingService = KubernetesPodPortForwardingService.getInstance()
    // Forwardings that already exist get their tabs back here, and each panel's tab is added
    // inside createPortsPanel before getOrCreate is called.
    portForwardingService.listPortForwardings(pod)
      .map { portForwarding -> createPortsPanel(pod, portForwarding) }
      .forEach { panel -> portForwardingService.getOrCreate(apiModel, panel) }
  }

  /**
   * Log, console and shell tabs for one container all use the container as key and differ only in
   * panel type and title message.
   */
  @RequiresEdt
  fun createLogPanel(container: V1Container): KubernetesPodLogPanel =
    KubernetesPodLogPanel(container, this, project)
      .also { panel ->
        addConsoleTab(
          key = container,
          panel = panel,
          title = KubernetesBundle.message("KubernetesPodContent.log.title", container.name)
        )
      }

  @RequiresEdt
  fun createConsolePanel(container: V1Container): KubernetesPodConsolePanel =
    KubernetesPodConsolePanel(container, this, project)
      .also { panel ->
        addConsoleTab(
          key = container,
          panel = panel,
          title = KubernetesBundle.message("KubernetesPodContent.console.title", container.name)
        )
      }

  @RequiresEdt
  fun createShellPanel(container: V1Container): KubernetesPodShellPanel =
    KubernetesPodShellPanel(container, this, project)
      .also { panel ->
        addConsoleTab(
          key = container,
          panel = panel,
          title = KubernetesBundle.message("KubernetesPodContent.shell.title", container.name)
        )
      }

  /**
   * The title joins the forwarding's addresses with commas and its port mappings with spaces, and
   * the tab cannot be closed.
   */
  @RequiresEdt
  fun createPortsPanel(pod: V1Pod, portForwarding: PortForwarding): KubernetesPodForwardingPortsPanel =
    KubernetesPodForwardingPortsPanel(pod, portForwarding, this, project)
      .also { panel ->
        addConsoleTab(
          key = portForwarding,
          panel = panel,
          title = KubernetesBundle.message("KubernetesPodContent.ports.title",
            portForwarding.addresses.joinToString(","),
            portForwarding.mappings.joinToString(" "))
        ).apply {
          // do not allow to close this tab
          isCloseable = false
        }

      }
}
