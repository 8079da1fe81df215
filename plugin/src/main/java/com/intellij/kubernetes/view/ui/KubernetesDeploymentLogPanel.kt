/*
 * Console panel for a deployment's logs that matches tab keys by deployment name and prints
 * failures to its console.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.util.printError
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.openapi.models.V1Deployment

class KubernetesDeploymentLogPanel(
  deployment: V1Deployment, parentDisposable: Disposable, project: Project
) : KubernetesConsoleViewPanel<V1Deployment>(deployment, parentDisposable, project, KubernetesColoredConsoleView(project)) {

  override fun supports(key: Any): Boolean {
    // Compares metadata names only, so another V1Deployment object with the same name still
    // matches; throws if this panel's own deployment has no metadata.
    return this.key.metadata!!.name == (key as? V1Deployment)?.metadata?.name
  }

  fun onError(throwable: Throwable) {
    console.printError(throwable)
  }
}
