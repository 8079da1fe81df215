/*
 * Provides a per-project holder for the Helm console shown in the Services view. It lazily creates
 * the contributor and owns its disposal. It can also bring the contributor forward under the
 * Kubernetes contributor.
 */
package com.intellij.kubernetes.ui

import com.intellij.execution.services.ServiceViewManager
import com.intellij.execution.ui.ConsoleView
import com.intellij.kubernetes.view.nodes.KubernetesServiceViewContributor
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
class HelmConsoleManager(private val project: Project, private val cs: CoroutineScope) : Disposable {

  val helmConsole: ConsoleView
    get() = serviceViewContributor.consoleView

  /**
   * Created on first use of helmConsole or activate. It gets a child coroutine scope and is
   * registered as a disposable child of this manager, so it is disposed with it.
   */
  val serviceViewContributor by lazy {
    HelmConsoleServiceViewContributor(
      project,
      cs.childScope("HelmConsoleServiceViewContributor"))
      .also { Disposer.register(this, it) }
  }

  fun activate() {
    serviceViewContributor.activate()
    ServiceViewManager.getInstance(project).select(serviceViewContributor, KubernetesServiceViewContributor::class.java, true, true)
  }

  /**
   * Nothing to do here, because the contributor is released through the Disposer registration
   * above.
   */
  override fun dispose() {}

  companion object {
    fun getInstance(project: Project) = project.service<HelmConsoleManager>()
  }

}
