/*
 * Lists namespaces in the services view through the cached-value contributor base class.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesNamespacesPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.models.V1Namespace
import io.kubernetes.client.models.V1NamespaceList

/**
 * Both icon arguments are null, unlike the jobs contributor. The descriptor and panel lambdas
 * receive no namespace-scope flag.
 */
class KubernetesNamespacesServiceViewContributor(parentDisposable: Disposable,
                                                 project: Project) :
  KubernetesCachedValueBasedServiceViewContributor<V1Namespace, V1NamespaceList>(
    KubernetesBundle.getText("KubernetesNamespacesServiceViewContributor.descriptorName"),
    null,
    null,
    KubernetesBundle.getText("KubernetesNamespacesServiceViewContributor.RefreshAction.description"),
    parentDisposable,
    project,
    { namespaces },
    { items },
    { namespace, disposable ->
      KubernetesNamespaceServiceViewDescriptor(namespace, disposable, project)
    },
    { KubernetesNamespacesPanel(it, project) })
