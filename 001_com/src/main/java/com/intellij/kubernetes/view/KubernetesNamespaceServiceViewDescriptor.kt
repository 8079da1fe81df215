/*
 * Describes a single namespace for the services view by passing the namespace mapper and a content
 * factory to the generic resource descriptor.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesNamespaceMapper
import com.intellij.kubernetes.view.ui.KubernetesNamespaceContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.models.V1Namespace

/**
 * No icon is passed (null), and the namespace-scope flag is absent because a namespace is not
 * itself namespaced.
 */
class KubernetesNamespaceServiceViewDescriptor(namespace: V1Namespace,
                                               parentDisposable: Disposable,
                                               project: Project)
  : KubernetesResourceServiceViewDescriptor<V1Namespace, KubernetesNamespaceContent>(
  namespace,
  null,
  parentDisposable,
  project,
  KubernetesNamespaceMapper,
  { KubernetesNamespaceContent(namespace, it, project) })
