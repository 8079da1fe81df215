/*
 * Selects the given pod descriptor in the services view, or the whole pods node when the
 * descriptor is null.
 */
package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.view.selectKubernetesService
import com.intellij.kubernetes.view.KubernetesPodServiceViewDescriptor
import com.intellij.kubernetes.view.KubernetesPodsServiceViewContributor
import com.intellij.openapi.project.Project

internal fun selectPodsServiceView(descriptor: KubernetesPodServiceViewDescriptor?, project: Project, pods: KubernetesPodsServiceViewContributor) {
  if (descriptor != null) {
    selectKubernetesService(project, descriptor)
  }
  else {
    selectKubernetesService(project, pods)
  }
}
