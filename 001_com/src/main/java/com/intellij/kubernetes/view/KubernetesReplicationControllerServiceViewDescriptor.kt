/*
 * Presents one replication controller in the service view through the shared namespaced-resource
 * descriptor, passing the resource, an icon, a mapper and a factory that builds its detail
 * content.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesReplicationControllerMapper
import com.intellij.kubernetes.view.ui.KubernetesReplicationControllerContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import icons.KubernetesIcons
import io.kubernetes.client.models.V1ReplicationController

/**
 * isAllNamespaces is used twice: it selects which mapper instance getInstance returns and is
 * handed on to the content, while the controller itself is captured by the content lambda.
 */
class KubernetesReplicationControllerServiceViewDescriptor(replicationController: V1ReplicationController,
                                                           parentDisposable: Disposable,
                                                           project: Project,
                                                           isAllNamespaces: Boolean)
  : KubernetesNamespacedResourceServiceViewDescriptor<V1ReplicationController, KubernetesReplicationControllerContent>(
  replicationController,
  KubernetesIcons.ReplicaSets, parentDisposable, project,
  KubernetesReplicationControllerMapper.getInstance(isAllNamespaces),
  { KubernetesReplicationControllerContent(replicationController, it, project, isAllNamespaces)})
