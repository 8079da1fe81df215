/*
 * Shows one V1Node as an entry in the service view. It hands the generic resource descriptor a
 * node mapper and a factory that builds the node's content component.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesNodeMapper
import com.intellij.kubernetes.view.ui.KubernetesNodeContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

import io.kubernetes.client.models.V1Node

/**
 * Passes null where the persistent volume descriptor passes an icon. The content lambda captures
 * this node and the project, and the base class calls it with its single argument.
 */
class KubernetesNodeServiceViewDescriptor(node: V1Node,
                                          parentDisposable: Disposable,
                                          project: Project)
    : KubernetesResourceServiceViewDescriptor<V1Node, KubernetesNodeContent>(node,
                                                                            null,
                                                                            parentDisposable,
                                                                            project,
                                                                            KubernetesNodeMapper,
                                                                            { KubernetesNodeContent(node, it, project) })
