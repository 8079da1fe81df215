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
  // A namespace is picked only when the model spans all namespaces; null means the current
  // namespace is kept.
  val namespaceToSelect = if (!apiModel.isAllNamespaces) null else selectNamespaceInPopup(apiModel, e)

  return withBackgroundProgress(project, KubernetesBundle.message("progress.title.update.availability")) {
    if (namespaceToSelect != null) {
      // Waits for the switch so the connection targets the chosen namespace.
      apiModel.scheduleSetNamespace(namespaceToSelect).join()
    }
    // Availability is refreshed here because checkAvailabilityAndConnect reads it first.
    telepresenceModel.updateAvailability(false)
    checkAvailabilityAndConnect(project, telepresenceModel, apiModel)
  }
}

suspend fun doTelepresenceConnect(apiModel: KubernetesApiModel, namespace: String): TelepresenceResult<Unit> {
  val telepresenceModel = apiModel.telepresenceModel
  val project = apiModel.project
  apiModel.asyncKnownNamespaces().await()
  // Skips rescheduling when the namespace already matches the one used for requests.
  if (namespace != apiModel.getNamespaceForRequest()) {
    apiModel.scheduleSetNamespace(namespace).join()
  }

  telepresenceModel.updateAvailability(false)
  return checkAvailabilityAndConnect(project, telepresenceModel, apiModel)
}

private suspend fun selectNamespaceInPopup(apiModel: KubernetesApiModel, e: AnActionEvent): String {
  // The popup is created and shown on the EDT.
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
          // Dismissing the popup cancels this coroutine, so the whole connect is abandoned rather
          // than resumed without a value.
          cont.cancel()
          super.canceled()
        }
      }).show(e)
    }
  }
}

/**
 * Fails fast when Telepresence is missing or older than the minimum, before running connect.
 */
private suspend fun checkAvailabilityAndConnect(project: Project, telepresenceModel: TelepresenceModel, apiModel: KubernetesApiModel): TelepresenceResult<Unit> {
  if (telepresenceModel.availability === TelepresenceAvailability.NOT_INSTALLED) {
    return TelepresenceResult.failure(TelepresenceNotInstalled)
  }
  val lastDetectedVersion = project.service<TelepresenceSharedExecutor>().lastDetectedVersion
  // A null version means none has been detected yet, which does not block connecting.
  if (lastDetectedVersion != null && lastDetectedVersion < TelepresenceModel.MINIMAL_REQUIRED_VERSION) {
    return TelepresenceResult.failure(TelepresenceOutdated)
  }
  val firstProblemCollector = PfeFirstProblemCollector(apiModel)
  val exitCode = telepresenceModel.connectToCluster(firstProblemCollector)
  // A problem reported in the command output takes precedence over the exit code, giving a more
  // specific failure.
  val problem = firstProblemCollector.firstProblemReason
  if (problem != null) {
    return TelepresenceResult.failure(problem)
  }
  if (exitCode != 0) {
    return TelepresenceResult.failure(CustomException(IllegalStateException("connection failed with exit code $exitCode")))
  }
  return TelepresenceResult.success(Unit)
}
