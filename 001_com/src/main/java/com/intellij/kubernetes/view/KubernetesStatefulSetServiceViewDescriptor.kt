/*
 * Describes one stateful set as a node in the Kubernetes service view by handing the namespaced
 * base descriptor the resource, a fixed icon, a mapper and a factory for the detail content. The
 * isAllNamespaces flag goes to both the mapper lookup and the content, so the node and its detail
 * view share one namespace setting.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.view.mappers.KubernetesStatefulSetMapper
import com.intellij.kubernetes.view.ui.KubernetesStatefulSetContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

import io.kubernetes.client.models.V1StatefulSet

/**
 * The content lambda captures statefulSet and project from the constructor, so content built later
 * refers to this same resource; its single argument is supplied by the base class.
 */
class KubernetesStatefulSetServiceViewDescriptor(statefulSet: V1StatefulSet,
                                                 parentDisposable: Disposable,
                                                 project: Project,
                                                 isAllNamespaces: Boolean)
  : KubernetesNamespacedResourceServiceViewDescriptor<V1StatefulSet, KubernetesStatefulSetContent>(statefulSet,
                                                                                                   AllIcons.Scope.ChangedFiles,
                                                                                                   parentDisposable,
                                                                                                   project,
                                                                                                   KubernetesStatefulSetMapper.getInstance(isAllNamespaces),
                                                                                                   { KubernetesStatefulSetContent(statefulSet, it, project, isAllNamespaces) })
