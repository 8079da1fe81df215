/*
 * Shows Kubernetes jobs in the services view by configuring the shared cached-value contributor
 * base class. Lambdas passed to it pick the job list and its items. A third lambda wraps each job
 * in its own descriptor. A fourth builds the jobs panel, and the namespace scope is forwarded to
 * both.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesJobsPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import icons.KubernetesIcons
import io.kubernetes.client.models.V1Job
import io.kubernetes.client.models.V1JobList

/**
 * The constructor is pure configuration: every behaviour here comes from the base class plus the
 * lambdas and icons handed to it.
 */
class KubernetesJobsServiceViewContributor(parentDisposable: Disposable,
                                           project: Project,
                                           isAllNamespaces: Boolean) :
  KubernetesCachedValueBasedServiceViewContributor<V1Job, V1JobList>(
    KubernetesBundle.getText("KubernetesJobsServiceViewContributor.descriptorName"),
    KubernetesIcons.Jobs,
    JobsFailed,
    KubernetesBundle.getText("KubernetesJobsServiceViewContributor.RefreshAction.description"),
    parentDisposable,
    project,
    { jobs },
    { items },
    { job, disposable ->
      KubernetesJobServiceViewDescriptor(job, disposable, project, isAllNamespaces)
    },
    { KubernetesJobsPanel(it, project, isAllNamespaces) }) {

  companion object {
    /**
     * The jobs icon layered with the error mark, passed as the third base-class argument alongside
     * the plain jobs icon.
     */
    private val JobsFailed = LayeredIcon(KubernetesIcons.Jobs, AllIcons.Nodes.ErrorMark)
  }

}
