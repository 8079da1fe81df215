/*
 * Applies kube config path changes to the single project this listener belongs to.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.openapi.project.Project

private class KubeConfigProjectListener(private val project: Project) : KubeConfigListener(), KubernetesApiProjectSettings.Listener {

  override fun getProjects(): Sequence<Project> =
    sequenceOf(project)

}
