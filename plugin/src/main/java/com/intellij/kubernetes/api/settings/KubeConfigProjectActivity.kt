/*
 * At project startup, binds the file types of every kube config file the project's API provider
 * reports, with nothing to unbind.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

private class KubeConfigProjectActivity: ProjectActivity {
  override suspend fun execute(project: Project) {
    service<FileTypeOverrider>().overrideFileTypes(listOf(project), KubernetesApiProvider.getInstance(project).getKubeConfigFiles())
  }
}
