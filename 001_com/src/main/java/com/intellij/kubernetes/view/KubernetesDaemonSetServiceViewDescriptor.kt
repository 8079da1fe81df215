/*
 * Describes one daemon set in the Kubernetes service view by giving the generic
 * namespaced-resource descriptor its icon, a mapper and a factory for its content component,
 * adding no behaviour of its own.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesDaemonSetMapper
import com.intellij.kubernetes.view.ui.KubernetesDaemonSetContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import icons.KubernetesIcons
import io.kubernetes.client.models.V1DaemonSet

/**
 * isAllNamespaces goes to both the mapper lookup and the content factory, so the two agree on
 * all-namespace mode.
 */
class KubernetesDaemonSetServiceViewDescriptor(daemonSet: V1DaemonSet,
                                               parentDisposable: Disposable,
                                               project: Project,
                                               isAllNamespaces: Boolean)
  : KubernetesNamespacedResourceServiceViewDescriptor<V1DaemonSet, KubernetesDaemonSetContent>(
  daemonSet, KubernetesIcons.DaemonSets, parentDisposable, project,
  KubernetesDaemonSetMapper.getInstance(isAllNamespaces), { KubernetesDaemonSetContent(daemonSet, it, project, isAllNamespaces) }) {

}
