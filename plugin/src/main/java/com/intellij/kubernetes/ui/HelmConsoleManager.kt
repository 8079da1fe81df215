/*
 * A project-level service that creates one Helm console service-view contributor with the project
 * and hands out that contributor's console. activate first activates the contributor, then selects
 * it in the Services view under the Kubernetes contributor type, so the console is shown to the
 * user.
 */
package com.intellij.kubernetes.ui

import com.intellij.execution.services.ServiceViewManager
import com.intellij.execution.ui.ConsoleView
import com.intellij.kubernetes.view.KubernetesServiceViewContributor
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class HelmConsoleManager(private val project: Project) {

  val serviceViewContributor: HelmConsoleServiceViewContributor

  init {
    serviceViewContributor = HelmConsoleServiceViewContributor(project)
  }

  fun getHelmConsole() : ConsoleView {
    return serviceViewContributor.consoleView
  }

  fun activate() {
    serviceViewContributor.activate()
    ServiceViewManager.getInstance(project).select(serviceViewContributor, KubernetesServiceViewContributor::class.java, true, true)
  }

  companion object {

    fun getInstance(project: Project): HelmConsoleManager {
      return project.service<HelmConsoleManager>()
    }
  }

}
