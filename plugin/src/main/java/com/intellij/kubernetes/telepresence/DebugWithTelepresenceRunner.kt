/*
 * Handles the Telepresence executor by opening a debug dialog rather than starting a process.
 * canRun turns away other executors, profiles that are not run configurations or have no project,
 * projects with no known Kubernetes contexts, and configurations that already carry an
 * interception before-run task. execute passes the work to a project-level coroutine scope, and
 * doExecute then switches to the EDT to show the dialog.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.RunManagerEx
import com.intellij.execution.configurations.ConfigurationPerRunnerSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private class DebugWithTelepresenceRunner : ProgramRunner<RunnerSettings> {
  companion object {
    private val LOG = logger<DebugWithTelepresenceRunner>()
  }

  override fun getRunnerId(): String = CONFIGURE_TELEPRESENCE_RUNNER_ID

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    if (executorId != CONFIGURE_TELEPRESENCE_EXECUTOR_ID) {
      return false
    }

    if (profile !is RunConfiguration) {
      return false
    }

    val project = profile.project
    if (project == null) {
      LOG.error("no project for run configuration: $profile")
      return false
    }

    val k8sApiProvider = KubernetesApiProvider.getInstance(project)
    // At least one existing Kubernetes context is needed; an empty list turns the runner off for
    // this profile.
    if (k8sApiProvider.getExistingContexts().isEmpty()) {
      return false
    }

    val runManagerEx = RunManagerEx.getInstanceEx(project)
    val beforeRunTasks = runManagerEx.getBeforeRunTasks(profile)
    // not offered for configurations that already set up a Telepresence interception
    return !beforeRunTasks.any { it is SetupTelepresenceInterceptionTask }
  }

  override fun execute(environment: ExecutionEnvironment) {
    // execute returns at once; the work goes on in the project service's scope, not on the
    // caller's thread.
    environment.project.service<TelepresenceCoroutineScopeProvider>().coroutineScope.launch {
      doExecute(environment)
    }
  }

  override fun checkConfiguration(
    settings: RunnerSettings?,
    configurationPerRunnerSettings: ConfigurationPerRunnerSettings?
  ) {
    super.checkConfiguration(settings, configurationPerRunnerSettings)
  }

  suspend fun doExecute(environment: ExecutionEnvironment) {
    // The dialog is Swing UI, so it is created and shown on the event dispatch thread; showAndGet
    // blocks until it closes.
    withContext(Dispatchers.EDT) {
      val project = environment.project
      val dialog = DebugWithTelepresenceDialog(project, this, environment)
      dialog.showAndGet()
    }
  }

}
