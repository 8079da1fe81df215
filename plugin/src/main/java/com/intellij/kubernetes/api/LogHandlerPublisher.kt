/*
 * Forwards cluster process output to the project's KubernetesLogHandler topic for one model.
 * Stdout goes to normal output, stderr to error output, and a command line to system output.
 * Before a command line is printed, the model's node is selected in the Services view. The invoke
 * path wraps the synchronous handler calls in blockingContext; the publish methods append a
 * newline to each message.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.view.KubernetesContextServiceViewContributor
import com.intellij.kubernetes.view.KubernetesServiceViewContributor
import com.intellij.kubernetes.view.selectKubernetesService
import com.intellij.openapi.progress.blockingContext

class LogHandlerPublisher(val apiModel: KubernetesApiModel): ClusterLogPublisher() {
  /**
   * syncPublisher delivers each print call to subscribers synchronously, on the caller's thread.
   */
  private val logHandler: KubernetesLogHandler = apiModel.project.messageBus.syncPublisher(KubernetesLogHandler.TOPIC)

  override suspend fun invoke(value: ProcessFlowEvent) {
    if (value is ProcessFlowEvent.OnProcessOutput.OnStdOut) {
      blockingContext {
        logHandler.printNormal(apiModel, value.processEvent.text)
      }
    }
    if (value is ProcessFlowEvent.OnProcessOutput.OnStdError) {
      blockingContext {
        logHandler.printError(apiModel, value.processEvent.text)
      }
    }
    if (value is ProcessFlowEvent.OnCommandLine) {
      blockingContext {
        // Runs before printing, so the command line lands in the console of the node that is
        // selected. It is framed with one newline before it and two after it.
        selectModelInServiceView(apiModel)
        logHandler.printSystem(apiModel, "\n${value.commandLine}\n\n")
      }
    }
  }

  override suspend fun publishIdeProcessLog(message: String) {
    logHandler.printSystem(apiModel, message + "\n")
  }

  override suspend fun publishConsoleProcessLog(message: String, printErr: Boolean) {
    if (printErr) {
      logHandler.printError(apiModel, message + "\n")
    }
    else {
      logHandler.printNormal(apiModel, message + "\n")
    }
  }

  private fun selectModelInServiceView(apiModel: KubernetesApiModel) {
    val contributor = ServiceViewContributor.findRootContributor(KubernetesServiceViewContributor::class.java) ?: return
    // Identity comparison matches this exact model instance, not just an equal one. If no
    // contributor or matching service is found, nothing is selected.
    val service = contributor.getServices(apiModel.project).find { it is KubernetesContextServiceViewContributor && it.apiModel === apiModel } ?: return
    selectKubernetesService(apiModel.project, service)
  }
}

/**
 * The publisher that writes to the cluster log console of this model.
 */
fun KubernetesApiModel.consoleLogger(): LogHandlerPublisher = LogHandlerPublisher(this)
