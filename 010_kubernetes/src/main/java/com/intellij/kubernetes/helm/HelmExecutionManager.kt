/*
 * Runs helm command lines for a project as queued background tasks, one at a time, because each
 * task holds a shared lock for its whole run. Both entry points build the command line on the
 * calling thread. Each task then records the request, raises the busy flag, runs helm, and clears
 * the flag in a finally block before calling the caller's callback outside the lock. The slow path
 * streams the process into the Helm console, while the quick path collects all output and prints a
 * non-zero exit's stderr there. A launch failure ends in an error notification and skips the
 * callback.
 */
package com.intellij.kubernetes.helm

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.util.ExecUtil
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.HelmConsoleManager
import com.intellij.kubernetes.ui.actions.QuickHelmActionBase
import com.intellij.kubernetes.ui.getKubernetesNotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.AppUIUtil

class HelmExecutionManager(private val project: Project) {

  companion object {
    private val log = Logger.getInstance(QuickHelmActionBase::class.java)

    /**
     * Returns the project-level service, so all callers in a project share one lock, busy flag and
     * last request.
     */
    fun getInstance(project: Project): HelmExecutionManager {
      return ServiceManager.getService(project, HelmExecutionManager::class.java)
    }
  }

  /**
   * We constrain helm execution to strictly one at a time.
   */
  private val executionLock = Object()

  /**
   * Written by background task threads and read through isBusy from any thread, hence volatile; it
   * is true only while a task holds executionLock and runs its helm process.
   */
  @Volatile
  private var busyState: Boolean = false
  val isBusy
    get() = busyState

  /**
   * Set inside the lock at the start of each run and never cleared, so it holds the running
   * request, or the last one started when idle.
   */
  var lastRequest: ExecutionRequest? = null
    private set

  /**
   * Builds helm, then the command words, then the chart name if given, to run in the request's
   * working directory; for example, command [dependency, update] with chart mychart gives helm
   * dependency update mychart.
   */
  private fun createCommandLine(request: ExecutionRequest): GeneralCommandLine {
    assert(request.helmCommand.isNotEmpty())
    val commandList = mutableListOf<String>("helm")
    commandList.addAll(request.helmCommand)
    if(request.chartName != null) {
      commandList.add(request.chartName)
    }
    val commandLine = GeneralCommandLine(commandList)
    commandLine.setWorkDirectory(request.workingDir.path)
    return commandLine
  }

  fun executeSlowCommand(taskTitle: String, request: ExecutionRequest, onProcessFinished: (ProcessHandler) -> Unit) {
    val commandLine = createCommandLine(request)
    object : Task.Backgroundable(project, taskTitle) {
      override fun run(indicator: ProgressIndicator) {
        lateinit var processHandler: ProcessHandler
        // The lock is held until the process ends, so a second queued task blocks here until the
        // first finishes.
        synchronized(executionLock) {
          lastRequest = request
          busyState = true
          try {
            processHandler = OSProcessHandler(commandLine)
            // Attaching the console and starting output notification are posted to the UI thread,
            // while this thread blocks in waitFor until the process terminates.
            AppUIUtil.invokeLaterIfProjectAlive(project) {
              HelmConsoleManager.getInstance(project).run {
                helmConsole.attachToProcess(processHandler)
                activate()
              }
              processHandler.startNotify()
            }
            processHandler.waitFor()
            // A disposed project returns early, skipping both the trailing newline and
            // onProcessFinished.
            if (project.isDisposed) return
            AppUIUtil.invokeLaterIfProjectAlive(project) { HelmConsoleManager.getInstance(project).helmConsole.print("\n", ConsoleViewContentType.NORMAL_OUTPUT) }
          }
          catch (e: ExecutionException) {
            log.warn("Couldn't execute Helm command", e)
            getKubernetesNotificationGroup()
              .createNotification(
                KubernetesBundle.message("HelmActionBase.notification.title"),
                KubernetesBundle.message("HelmActionBase.notification.error.text"),
                NotificationType.ERROR)
              .notify(project)
            return
          }
          finally {
            busyState = false
          }
        }
        // Runs on the background thread after the lock is released and busyState is already false.
        onProcessFinished.invoke(processHandler)
      }
    }
    .queue()
  }

  fun executeQuickCommand(taskTitle: String, request: ExecutionRequest, processOutput: (ProcessOutput) -> Unit) {
    val commandLine = createCommandLine(request)
    object : Task.Backgroundable(project, taskTitle) {
      override fun run(indicator: ProgressIndicator) {
        lateinit var output: ProcessOutput
        synchronized(executionLock) {
          lastRequest = request
          busyState = true
          try {
            output = ExecUtil.execAndGetOutput(commandLine)
            // Only a set, non-zero exit code counts as failure, which sends stderr to the console
            // and skips the callback; an unset exit code passes the output on.
            if (output.isExitCodeSet && output.exitCode != 0) {
              reportHelmErrorMessage(output.stderr)
              return
            }
          }
          catch (e: ExecutionException) {
            log.warn("Couldn't execute Helm command", e)
            getKubernetesNotificationGroup()
              .createNotification(
                KubernetesBundle.message("HelmActionBase.notification.title"),
                KubernetesBundle.message("HelmActionBase.notification.error.text"),
                NotificationType.ERROR)
              .notify(project)
            return
          }
          finally {
            // Runs on every exit from the try, including both early returns, so the busy flag
            // cannot stay raised.
            busyState = false
          }
        }
        processOutput(output)
      }
    }
    .queue()
  }

  /**
   * Printing and activating the console are posted to the UI thread and dropped if the project is
   * no longer alive.
   */
  private fun reportHelmErrorMessage(errorMessage: String) {
    AppUIUtil.invokeLaterIfProjectAlive(project) {
      HelmConsoleManager.getInstance(project).run {
        helmConsole.print(errorMessage, ConsoleViewContentType.ERROR_OUTPUT)
        helmConsole.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
        activate()
      }
    }
  }

  class ExecutionRequest(val helmCommand: List<String>, val workingDir: VirtualFile, val chartName: String?)

}
