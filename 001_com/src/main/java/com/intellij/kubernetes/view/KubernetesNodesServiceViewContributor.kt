/*
 * Supplies the list of nodes to the service view. The base class gets a selector that picks nodes
 * from its source, an extractor for the list items, and factories for the per-node descriptors and
 * the list panel.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesNodesPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

import io.kubernetes.client.models.V1Node
import io.kubernetes.client.models.V1NodeList

/**
 * Both icon slots are null here, unlike in the claims contributor.
 */
class KubernetesNodesServiceViewContributor(parentDisposable: Disposable,
                                            project: Project)
    : KubernetesCachedValueBasedServiceViewContributor<V1Node, V1NodeList>(
    KubernetesBundle.getText("KubernetesNodesServiceViewContributor.descriptorName"),
    null,
    null,
    KubernetesBundle.getText("KubernetesNodesServiceViewContributor.RefreshAction.description"),
    parentDisposable,
    project,
    { it.nodes },
    { it.items },
    { node, disposable -> KubernetesNodeServiceViewDescriptor(node, disposable, project) },
    { KubernetesNodesPanel(it, project) })
