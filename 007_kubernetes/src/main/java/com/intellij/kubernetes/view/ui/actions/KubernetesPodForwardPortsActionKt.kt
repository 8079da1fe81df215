/*
 * Test-only helper that cancels every pending port-forwarding job in the project service's scope
 * and suspends until all have finished.
 */
@file:JvmName("KubernetesPodForwardPortsActionKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.cancel
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.job
import org.jetbrains.annotations.TestOnly

@TestOnly
suspend fun cleanupPendingPortForwardingTasks(project: Project) {
  val service = project.service<KubernetesPortForwardingNotificationService>()
  // The children are a lazy sequence, so the cancellations actually run when toList collects it,
  // and joinAll then waits for each job.
  service.coroutineScope.coroutineContext.job.children.map {
    it.cancel("cleanupPendingPortForwardingTasks")
    it
  }.toList().joinAll()
}
