package com.intellij.kubernetes.view.nodes

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resource creation started from the onboarding panel. The work runs in this service's scope, so
 * closing the panel does not cancel it.
 */
@Service(Service.Level.PROJECT)
class KubernetesCreateResource(private val project: Project, val coroutineScope: CoroutineScope) {

  /**
   * Runs the project's create-resource template action. Does nothing while no such action is
   * registered.
   */
  suspend fun createResource() {
    val action = ActionManager.getInstance().getAction("Kubernetes.CreateResource") ?: return
    withContext(Dispatchers.EDT) {
      ActionUtil.invokeAction(action, SimpleDataContext.getProjectContext(project), ActionPlaces.UNKNOWN, null, null)
    }
  }
}
