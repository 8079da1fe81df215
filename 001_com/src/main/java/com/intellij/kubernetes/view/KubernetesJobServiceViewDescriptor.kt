/*
 * Describes one job in the service view by filling in the namespaced-resource descriptor. It
 * passes the jobs icon, a job mapper picked by the all-namespaces flag, and a factory that creates
 * the job content pane with the disposable it receives.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesJobMapper
import com.intellij.kubernetes.view.ui.KubernetesJobContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import icons.KubernetesIcons
import io.kubernetes.client.models.V1Job

class KubernetesJobServiceViewDescriptor
(
  job: V1Job,
  parentDisposable: Disposable,
  project: Project,
  isAllNamespaces: Boolean
)
  : KubernetesNamespacedResourceServiceViewDescriptor<V1Job, KubernetesJobContent>
(
  job,
  KubernetesIcons.Jobs,
  parentDisposable,
  project,
  KubernetesJobMapper.Companion.getInstance(isAllNamespaces),
  { disposable -> KubernetesJobContent(job, disposable, project, isAllNamespaces) }
)
