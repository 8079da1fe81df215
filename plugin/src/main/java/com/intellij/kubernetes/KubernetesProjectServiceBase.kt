/*
 * Base for project services that start coroutines in a scope made from the parent scope passed to
 * the constructor. Subclasses keep a reference to the project and start work through launch.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.project.Project
import com.intellij.util.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class KubernetesProjectServiceBase(internal val project: Project, parentCoroutineScope: CoroutineScope) {
  // Child scope whose failures are reported through the notification manager
  protected val coroutineScope: CoroutineScope =
    parentCoroutineScope.childScope(KubernetesNotificationManager.getInstance(project).exceptionHandler)

  /**
   * Jobs started here are children of coroutineScope, so cancelling the parent scope passed in
   * also cancels them.
   */
  protected fun launch(block: suspend CoroutineScope.() -> Unit): Job {
    return coroutineScope.launch(block = block)
  }
}
