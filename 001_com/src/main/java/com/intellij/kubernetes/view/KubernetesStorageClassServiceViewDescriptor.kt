/*
 * Describes one storage class as a node in the Kubernetes service view by passing the resource, an
 * icon, a mapper and a content factory to the plain resource descriptor.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.view.mappers.KubernetesStorageClassMapper
import com.intellij.kubernetes.view.ui.KubernetesStorageClassContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

import io.kubernetes.client.models.V1StorageClass

/**
 * Storage classes are cluster-scoped in Kubernetes, and this descriptor takes no isAllNamespaces
 * flag. The mapper is passed directly as an object instead of being looked up per flag. The
 * content lambda captures storageClass and project and takes one argument from the base class.
 */
class KubernetesStorageClassServiceViewDescriptor(storageClass: V1StorageClass, parentDisposable: Disposable, project: Project)
  : KubernetesResourceServiceViewDescriptor<V1StorageClass, KubernetesStorageClassContent>(storageClass,
                                                                                           AllIcons.Nodes.DataColumn,
                                                                                           parentDisposable,
                                                                                           project,
                                                                                           KubernetesStorageClassMapper,
                                                                                           { KubernetesStorageClassContent(storageClass, it, project) })
