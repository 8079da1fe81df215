/*
 * Connects Telepresence to the cluster of a Kubernetes API model, either through suspend functions
 * that return a TelepresenceResult or through an action that installs or launches the connection
 * itself. Each path first settles the namespace, asking the user to pick one when the model shows
 * all namespaces. It then refreshes the Telepresence availability and only then checks it, because
 * the checks read the value that the refresh sets. A tool that is not installed or is older than
 * the minimum version stops the path before any connection is tried.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.telepresence.TelepresenceOutputCommands.PfeFirstProblemCollector
import com.intellij.kubernetes.telepresence.TelepresenceProblem.CustomException
import com.intellij.kubernetes.telepresence.TelepresenceProblem.TelepresenceNotInstalled
import com.intellij.kubernetes.telepresence.TelepresenceProblem.TelepresenceOutdated
import com.intellij.kubernetes.view.ui.actions.computeWithProgressIcon
import com.intellij.kubernetes.view.ui.actions.show
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.platform.ide.progress.withBackgroundProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.view.ui.actions.KubernetesNamespacesAction
import com.intellij.kubernetes.view.ui.actions.getApiModel
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

/**
 * Interactive connect: it loads namespaces on the UI thread, may ask for one in a popup, and runs
 * the rest under background progress. If the popup is cancelled, this coroutine is cancelled and
 * nothing connects.
 */
suspend fun doTelepresenceConnectInteractively(
  e: AnActionEvent,
  apiModel: KubernetesApiModel
): TelepresenceResult<Unit> {
  val telepresenceModel = apiModel.telepresenceModel
  val project = apiModel.project
  // load the known namespaces while showing a progress icon
  withContext(Dispatchers.EDT) {
    e.computeWithProgressIcon {
      apiModel.asyncKnownNamespaces().await()
    }
  }
  // Null when the model already has a single namespace, which is then kept.
  val namespaceToSelect = if (!apiModel.isAllNamespaces) null else selectNamespaceInPopup(apiModel, e)

  return withBackgroundProgress(project, KubernetesBundle.message("progress.title.update.availability")) {
    if (namespaceToSelect != null) {
      // The namespace is set and awaited before the refresh, so availability is computed for the
      // chosen namespace.
      apiModel.scheduleSetNamespace(namespaceToSelect).join()
    }
    telepresenceModel.updateAvailability(false)
    checkAvailabilityAndConnect(project, telepresenceModel, apiModel)
  }
}

/**
 * Non-interactive variant for a given namespace. The namespaces are loaded first, and the
 * namespace is switched only when it differs from the one requests already use.
 */
suspend fun doTelepresenceConnect(apiModel: KubernetesApiModel, namespace: String): TelepresenceResult<Unit> {
  val telepresenceModel = apiModel.telepresenceModel
  val project = apiModel.project
  apiModel.asyncKnownNamespaces().await()
  if (namespace != apiModel.getNamespaceForRequest()) {
    apiModel.scheduleSetNamespace(namespace).join()
  }

  telepresenceModel.updateAvailability(false)
  return checkAvailabilityAndConnect(project, telepresenceModel, apiModel)
}

/**
 * Suspends until the user picks a value, which resumes with it. Cancelling the popup cancels the
 * continuation, so the caller gets a CancellationException instead of a value.
 */
private suspend fun selectNamespaceInPopup(apiModel: KubernetesApiModel, e: AnActionEvent): String {
  return withContext(Dispatchers.EDT) {
    suspendCancellableCoroutine { cont ->
      JBPopupFactory.getInstance().createListPopup(object : BaseListPopupStep<String>(
        KubernetesBundle.message("action.Kubernetes.Namespaces.text"),
        apiModel.getKnownNamespaces().toList()
      ) {
        override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*>? {
          cont.resume(selectedValue)
          return super.onChosen(selectedValue, finalChoice)
        }

        override fun canceled() {
          cont.cancel()
          super.canceled()
        }
      }).show(e)
    }
  }
}

/**
 * Checks run in order: not installed, then outdated, then connect. An unknown version (null) skips
 * the version check.
 */
private suspend fun checkAvailabilityAndConnect(project: Project, telepresenceModel: TelepresenceModel, apiModel: KubernetesApiModel): TelepresenceResult<Unit> {
  if (telepresenceModel.availability === TelepresenceAvailability.NOT_INSTALLED) {
    return TelepresenceResult.failure(TelepresenceNotInstalled)
  }
  val lastDetectedVersion = project.service<TelepresenceSharedExecutor>().lastDetectedVersion
  if (lastDetectedVersion != null && lastDetectedVersion < TelepresenceModel.MINIMAL_REQUIRED_VERSION) {
    return TelepresenceResult.failure(TelepresenceOutdated)
  }
  val firstProblemCollector = PfeFirstProblemCollector(apiModel)
  val exitCode = telepresenceModel.connectToCluster(firstProblemCollector)
  // A problem found in the output wins over the exit code. For example, exit code 1 with a
  // collected problem returns that problem, not the exit code error.
  val problem = firstProblemCollector.firstProblemReason
  if (problem != null) {
    return TelepresenceResult.failure(problem)
  }
  if (exitCode != 0) {
    return TelepresenceResult.failure(CustomException(IllegalStateException("connection failed with exit code $exitCode")))
  }
  return TelepresenceResult.success(Unit)
}

internal class TelepresenceConnectAction: DumbAwareAction() {
  companion object {
    internal val LOG = logger<TelepresenceConnectAction>()
  }

  override fun update(e: AnActionEvent) {
    val telepresenceModel = e.getApiModel()?.telepresenceModel
    e.presentation.isVisible = telepresenceModel != null && TelepresenceModel.isEnabled
    // False also when there is no API model, which switches the text to its alternate form.
    val namespaceSelected = e.getApiModel()?.isAllNamespaces?.not() ?: false
    if (!namespaceSelected){
      e.presentation.text = KubernetesBundle.message("action.Telepresence.ConnectInterception.text.alt")
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val apiModel = e.getApiModel()
    val telepresenceModel = apiModel!!.telepresenceModel
    val project = apiModel.project
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(apiModel.project, "telepresence-connect")

    // With all namespaces shown, the connection starts only from the namespace popup's callback,
    // after the chosen namespace is set and availability is refreshed under modal progress.
    if (apiModel.isAllNamespaces){
      (ActionManager.getInstance().getAction("Kubernetes.Namespaces")!! as KubernetesNamespacesAction).showPopup(
        apiModel,
        e, false,
      ) { model, namespace ->
        runWithModalProgressBlocking(project, KubernetesBundle.message("progress.title.update.availability")) {
          model.scheduleSetNamespace(namespace).join() // do set namespace synchronously
          telepresenceModel.updateAvailability(false)
        }
        checkAvailabilityAndConnect(project, telepresenceModel)
      }
    } else {
      runWithModalProgressBlocking(project, KubernetesBundle.message("progress.title.update.availability")) {
        telepresenceModel.updateAvailability(false)
      }
      checkAvailabilityAndConnect(project, telepresenceModel)
    }
  }

  /**
   * Unlike the suspend variant, this one starts an install instead of returning a failure when the
   * tool is missing or outdated. It then launches the connection without waiting for its result.
   */
  internal fun checkAvailabilityAndConnect(project: Project, telepresenceModel: TelepresenceModel) {
    if (telepresenceModel.availability == TelepresenceAvailability.NOT_INSTALLED) {
      downloadAndInstallTelepresence(project)
      return
    }
    project.service<TelepresenceSharedExecutor>().lastDetectedVersion?.let { version ->
      if (version < TelepresenceModel.MINIMAL_REQUIRED_VERSION) {
        downloadAndInstallTelepresence(project, true)
        return
      }
    }
    telepresenceModel.launchConnectionToCluster()
  }
}
