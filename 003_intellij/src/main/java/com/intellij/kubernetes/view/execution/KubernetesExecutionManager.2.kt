/*
 * Runs apply, delete and create operations of a KubernetesApiModel as coroutine jobs, at most one
 * at a time per project. The three schedule methods wrap their work into a block for
 * scheduleExecution. It checks readiness, claims the busy flag, selects the model in the service
 * view and routes messages and errors to the KubernetesLogHandler topic. The busy flag is the only
 * shared state and is cleared in a finally block however the work ends.
 */
package com.intellij.kubernetes.view.execution

import com.intellij.kubernetes.KubernetesProjectServiceBase
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesLogHandler
import com.intellij.kubernetes.api.ready
import com.intellij.kubernetes.util.getMessageOrClass
import com.intellij.kubernetes.view.KubernetesServiceViewContributorServicesHolder
import com.intellij.kubernetes.view.selectKubernetesService
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.FList
import com.intellij.util.containers.headTailOrNull
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Service(Service.Level.PROJECT)
class KubernetesExecutionManager(project: Project, parentCoroutineScope: CoroutineScope) : KubernetesProjectServiceBase(project, parentCoroutineScope) {

  /**
   * True while an execution runs. It is set by compareAndSet in scheduleExecution and cleared in
   * its finally block.
   */
  private val busy = AtomicBoolean()

  /**
   * A snapshot only: another execution may claim the flag right after this returns.
   */
  fun isReady(): Boolean = !busy.get()

  internal fun scheduleApply(apiModel: KubernetesApiModel, virtualFiles: List<VirtualFile>): Job {
    return scheduleExecution(apiModel) { logHandler ->
      withIOCopyIfNeeded(virtualFiles) { files -> apiModel.apply(files, logHandler) }
    }
  }

  internal fun scheduleDelete(apiModel: KubernetesApiModel, virtualFiles: List<VirtualFile>): Job {
    return scheduleExecution(apiModel) { logHandler ->
      withIOCopyIfNeeded(virtualFiles) { files -> apiModel.delete(files, logHandler) }
    }
  }

  internal fun scheduleCreate(apiModel: KubernetesApiModel, append: Appendable.() -> Unit): Job {
    return scheduleExecution(apiModel) { logHandler ->
      withTempPath("create", ".yaml") { path ->
        Files.newBufferedWriter(path).use { it.append() }
        apiModel.create(path, logHandler)
      }
    }
  }

  /**
   * A call made while another execution runs returns a job that finishes without doing anything,
   * and nothing is logged for the skipped call.
   */
  fun scheduleExecution(apiModel: KubernetesApiModel, doExecute: suspend (logHandler: (String) -> Unit) -> Unit): Job =
    launch {
      // These checks come before the flag is claimed, so an unready model or a disposed bus never
      // leaves busy set.
      if (!apiModel.ready) return@launch
      val messageBus = project.messageBus
      if (messageBus.isDisposed) return@launch
      // only one execution may run at a time
      if (!busy.compareAndSet(false, true)) return@launch
      try {
        selectModelInServiceView(apiModel)
        val logHandler = messageBus.syncPublisher(KubernetesLogHandler.TOPIC)
        try {
          // Each message is wrapped in newlines, so "done" prints as its own line.
          doExecute { message -> logHandler.printSystem(apiModel, "\n$message\n") }
        }
        catch (throwable: Throwable) {
          // Cancellation is not reported as an error, but it is still rethrown so the job ends
          // cancelled.
          if (throwable !is CancellationException) {
            logHandler.printError(apiModel, throwable.getMessageOrClass() + "\n")
          }
          throw throwable
        }
      }
      finally {
        // Reached only after this coroutine claimed the flag, so it never clears a flag held by
        // another execution.
        busy.set(false)
      }
    }

  internal fun selectModelInServiceView(apiModel: KubernetesApiModel) {
    val serviceViewContributor = KubernetesServiceViewContributorServicesHolder.getInstance(project).getOrCreateServiceViewContributor(apiModel)
    project.selectKubernetesService(serviceViewContributor)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): KubernetesExecutionManager = project.service<KubernetesExecutionManager>()
  }

}
