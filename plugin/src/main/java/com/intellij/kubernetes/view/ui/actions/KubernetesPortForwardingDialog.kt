/*
 * Resolves the object to a known entity kind, a namespace and a name, asks in a modal input dialog
 * for a local port, and when starting hands a new ObjectPortForwarding to the port forwarding
 * service. An unknown or missing kind, missing metadata or name, a cancelled dialog or non-numeric
 * input each ends the call silently.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.KubernetesObjectInfo
import com.intellij.kubernetes.view.execution.KubernetesPortForwardingService
import com.intellij.kubernetes.view.execution.ObjectPortForwarding
import com.intellij.openapi.ui.Messages
import io.kubernetes.client.common.KubernetesObject

/** Asks for the local port to forward an object's [port] to, and starts that forwarding when [start]. */
object KubernetesPortForwardingDialog {
  fun show(apiModel: KubernetesApiModel, kubernetesObject: KubernetesObject, portForwarding: ObjectPortForwarding?, start: Boolean, port: Int) {
    val entity = KubernetesEntity.findByKind(kubernetesObject.kind ?: return) ?: return
    val metadata = kubernetesObject.metadata ?: return
    // Without a namespace in the metadata, the model's current namespace is used.
    val objectInfo = KubernetesObjectInfo(entity, metadata.namespace ?: apiModel.getNamespace(), metadata.name ?: return)
    // The suggestion is the local part of the first existing mapping, e.g. "8080:80" gives "8080",
    // or else the remote port itself.
    val localPort = Messages.showInputDialog(apiModel.project, KubernetesBundle.message("action.Kubernetes.PodForwardPorts.Dialog.ports.labelText"),
                                             KubernetesBundle.message("action.Kubernetes.PodForwardPorts.Dialog.title"), null,
                                             portForwarding?.mappings?.firstOrNull()?.substringBefore(':') ?: port.toString(), null)
      ?.trim()?.toIntOrNull() ?: return
    // Addresses come from the existing forwarding, or "localhost"; the mapping is "local:remote",
    // e.g. local 9000 and port 80 give "9000:80".
    if (start) {
      KubernetesPortForwardingService.getInstance()
        .startPortForwarding(apiModel.project, apiModel.currentContextObject, ObjectPortForwarding(objectInfo, portForwarding?.addresses ?: listOf("localhost"), listOf("$localPort:$port")))
    }
  }
}
