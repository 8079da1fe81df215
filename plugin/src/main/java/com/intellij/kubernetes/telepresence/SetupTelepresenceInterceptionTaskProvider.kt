/*
 * Supplies the before-run step that makes sure a Telepresence interception exists before a run
 * configuration starts. executeTask blocks the caller, moves into a project service's coroutine
 * scope and shows background progress while doExecuteTask runs. That method resolves the stored
 * context, namespace and API model, connects Telepresence if needed, then reuses an interception
 * with the stored name or creates one. A false result stops the launch.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.BeforeRunTaskProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.util.Key
import com.intellij.platform.ide.progress.withBackgroundProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

val SETUP_TELEPRESENCE_INTERCEPTION_PROVIDER_ID: Key<SetupTelepresenceInterceptionTask> = Key.create("SetupTelepresenceInterception")

@Suppress("UnstableApiUsage")
class SetupTelepresenceInterceptionTaskProvider : BeforeRunTaskProvider<SetupTelepresenceInterceptionTask>() {

  override fun getId(): Key<SetupTelepresenceInterceptionTask> = SETUP_TELEPRESENCE_INTERCEPTION_PROVIDER_ID

  override fun getName(): String = KubernetesBundle.message("establish.kubernetes.tunnel.prelaunch.task.name")

  override fun createTask(runConfiguration: RunConfiguration): SetupTelepresenceInterceptionTask =
    SetupTelepresenceInterceptionTask()

  // Blocks the calling thread until the check finishes; the Boolean comes straight from
  // doExecuteTask.
  override fun executeTask(context: DataContext, configuration: RunConfiguration, environment: ExecutionEnvironment, task: SetupTelepresenceInterceptionTask): Boolean =
    runBlockingMaybeCancellable {
      val service =
        environment.project.service<MyCoroutineServiceProvider>()
      // Taking the service scope's context, including its Job, makes the work a child of that
      // scope, so it is cancelled together with it.
      withContext(service.coroutineScope.coroutineContext) {
        withBackgroundProgress(environment.project, title = KubernetesBundle.message("progress.title.establish.kubernetes.tunnel")) {
          doExecuteTask(environment, task)
        }
      }
    }

  @Service(Service.Level.PROJECT)
  internal class MyCoroutineServiceProvider(val coroutineScope: CoroutineScope)

  companion object {
    private val LOG: Logger = Logger.getInstance(SetupTelepresenceInterceptionTaskProvider::class.java)
  }
  
  private suspend fun doExecuteTask(environment: ExecutionEnvironment, task: SetupTelepresenceInterceptionTask) : Boolean {
    val k8sApiProvider = KubernetesApiProvider.getInstance(environment.project)
    // A missing stored name or a context that no longer exists yields null and fails the task.
    val context = k8sApiProvider.configuredContexts.toList().firstOrNull { it.name == task.state.contextName }
    if (context == null) {
      LOG.warn("[!] context not found")
      return false
    }

    val namespace = task.state.namespace
    if (namespace == null) {
      LOG.warn("[!] namespace is null not found")
      return false
    }

    val k8sModel = k8sApiProvider.findModel(context)
    if (k8sModel == null) {
      LOG.warn("[!] failed to find k8sModel for context $context")
      return false
    }
    val telepresenceModel = k8sModel.telepresenceModel
    // Refreshes availability with a live connection check, so a stale CONNECTED status doesn't
    // skip connecting.
    telepresenceModel.updateAvailability(checkConnection = true)
    if (telepresenceModel.availability != TelepresenceAvailability.CONNECTED) {
      // Connects to the stored namespace without prompting; problems get the same follow-ups as
      // the interactive action, and the task fails even after offering one.
      val result = doTelepresenceConnect(k8sModel, namespace = namespace)
      if (result.isFailure) {
        when (result.reason) {
          TelepresenceProblem.TelepresenceNotInstalled -> downloadAndInstallTelepresence(environment.project)
          TelepresenceProblem.TelepresenceOutdated -> downloadAndInstallTelepresence(environment.project, asUpgrade = true)
          TelepresenceProblem.TrafficManagerNotInstalled -> suggestInstallTrafficManager(k8sModel, false)
          TelepresenceProblem.TrafficManagerOutdated -> suggestInstallTrafficManager(k8sModel, true)
          else -> LOG.warn("Couldn't connect with Telepresence to cluster due to unexpected problem. Reason = ${result.reason}")
        }
        return false
      }
    }
    val interceptions = telepresenceModel.interceptions.getValue()
    val runningInterception: TelepresenceObject? =
      interceptions.firstOrNull { interception -> interception.interceptName == task.state.interceptName }
    if (runningInterception != null) {
      // An existing interception is reused only if both port and workload match; e.g. a stored
      // port of 8080 against a running one on 8081 fails the task rather than replacing it.
      return if (runningInterception.getPort() == task.state.localPort && runningInterception.workload == task.state.interceptedServiceName) {
        true
      }
      else {
        LOG.warn("the interception with name ${task.state.interceptName} already exists, but it's parameters differs from the necessary ones: actualPort=${runningInterception.getPort()} expectedPort=${task.state.localPort} actualWorkload=${runningInterception.workload} expectedWorkload=${task.state.interceptedServiceName}")
        false
      }
    }
    // Both fields are asserted non-null here, so a task saved without a service name or port
    // throws instead of returning false.
    val result =
      telepresenceModel.createInterception(task.state.interceptedServiceName!!, TelepresenceInterceptOptions(ports = listOf(task.state.localPort!!), options = emptyList()))
    if (result.isFailure) {
      LOG.warn("couldn't create telepresence interception for the reason: ${result.reason}")
      return false
    }
    return true
  }
}
