/*
 * Presents one replica set in the service view by giving the shared namespaced-resource descriptor
 * the resource, the replica sets icon, a mapper picked by isAllNamespaces and a factory for its
 * detail content.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesReplicaSetMapper
import com.intellij.kubernetes.view.ui.KubernetesReplicaSetContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import icons.KubernetesIcons
import io.kubernetes.client.models.V1ReplicaSet

/**
 * The content lambda receives only its argument from the base class; the replica set it shows is
 * the one captured from this constructor.
 */
class KubernetesReplicaSetServiceViewDescriptor(replicaSet: V1ReplicaSet,
                                                parentDisposable: Disposable,
                                                project: Project,
                                                isAllNamespaces: Boolean)
  : KubernetesNamespacedResourceServiceViewDescriptor<V1ReplicaSet, KubernetesReplicaSetContent>(
  replicaSet,
  KubernetesIcons.ReplicaSets, parentDisposable, project,
  KubernetesReplicaSetMapper.getInstance(isAllNamespaces),
  { KubernetesReplicaSetContent(replicaSet, it, project, isAllNamespaces)})
