/*
 * Lays out the port-forwarding form as six labelled rows: contexts, namespaces, resource types,
 * resources, host port and container port.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.dsl.builder.Panel

private class RowsPanelBuilder(private val owner: KubernetesPortForwardingPanel) : (Panel) -> Unit {
  override fun invoke(builder: Panel) {
    // Each label is looked up in KubernetesBundle, and each row's content comes from a builder
    // given the same owning panel. The call order here sets the on-screen row order.
    builder.row(KubernetesBundle.message("KubernetesPortForwardingPanel.contexts.row.label"), ContextsRowBuilder(owner))
    builder.row(KubernetesBundle.message("KubernetesPortForwardingPanel.namespaces.row.label"), NamespacesRowBuilder(owner))
    builder.row(KubernetesBundle.message("KubernetesPortForwardingPanel.resource.types.row.label"), ResourceTypesRowBuilder(owner))
    builder.row(KubernetesBundle.message("KubernetesPortForwardingPanel.resources.row.label"), ResourcesRowBuilder(owner))
    builder.row(KubernetesBundle.message("Kubernetes.db.host.port"), HostPortRowBuilder(owner))
    builder.row(KubernetesBundle.message("Kubernetes.db.container.port"), ContainerPortRowBuilder(owner))
  }
}
