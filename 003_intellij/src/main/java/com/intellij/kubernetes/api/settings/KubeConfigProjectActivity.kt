package com.intellij.kubernetes.api.settings

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

private class KubeConfigProjectActivity: ProjectActivity {
  override suspend fun execute(project: Project) {
    // Called with no added or removed files, so the project loads its kubeconfig once when it
    // opens.
    KubeConfig.onKubeConfigPathChanged(project)
  }
}
