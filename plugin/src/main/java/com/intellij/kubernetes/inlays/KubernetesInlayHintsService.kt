/*
 * Keeps Kubernetes inlay hints in step with the cluster by bumping a shared modification tracker
 * and restarting the hints daemon whenever something they depend on changes. One coroutine follows
 * the selected context and, for each context, starts child collectors for its model's namespace
 * and resource lists. Every change runs the same steps: increment modificationTracker, then
 * restart the daemon on the EDT.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.daemon.impl.InlayHintsPassFactoryInternal
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SimpleModificationTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

@Service(Service.Level.PROJECT)
class KubernetesInlayHintsService(val project: Project, val coroutineScope: CoroutineScope) {

  /**
   * Hint providers can compare this count to tell whether cached results are stale. It is bumped
   * before each daemon restart, so the rerun sees a new value.
   */
  val modificationTracker = SimpleModificationTracker()

  init {
    // UNDISPATCHED runs the body at once in the constructor's thread until its first suspension,
    // instead of waiting for a dispatch.
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      val apiProvider = KubernetesApiProvider.getInstanceAsync(project)
      // distinctUntilChanged drops repeats of the same context. When a new context arrives,
      // collectLatest cancels the block for the previous one, including every collector launched
      // in the nested scope.
      apiProvider.selectedContext.distinctUntilChanged().collectLatest { context ->
        modificationTracker.incModificationCount()
        withContext(Dispatchers.EDT) {
          InlayHintsPassFactoryInternal.restartDaemonUpdatingHints(project, "KubernetesInlayHintsService.contextChanged")
        }
        // This scope stays open while its child collectors run, so it lives until collectLatest
        // cancels it. A null context, or a context with no model, leaves it empty after the single
        // restart above.
        kotlinx.coroutines.coroutineScope<Unit> {
          context?.let {
            val model = apiProvider.findModel(it) ?: return@coroutineScope
            launch {
              // When a newer namespace arrives, collectLatest cancels a restart that is still
              // waiting for the EDT.
              model.namespaceFlow.collectLatest {
                modificationTracker.incModificationCount()
                withContext(Dispatchers.EDT) {
                  InlayHintsPassFactoryInternal.restartDaemonUpdatingHints(project, "KubernetesInlayHintsService.namespaceChanged")
                }
              }
            }
            launch {
              model.getResource(KubernetesEntity.ConfigMap).values.collectLatest {
                modificationTracker.incModificationCount()
                withContext(Dispatchers.EDT) {
                  InlayHintsPassFactoryInternal.restartDaemonUpdatingHints(project, "KubernetesInlayHintsService.configMapsChanged")
                }
              }
            }
            launch {
              model.getResource(KubernetesEntity.Secrets).values.collectLatest {
                modificationTracker.incModificationCount()
                withContext(Dispatchers.EDT) {
                  InlayHintsPassFactoryInternal.restartDaemonUpdatingHints(project, "KubernetesInlayHintsService.secretsChanged")
                }
              }
            }
            launch {
              model.getResource(KubernetesEntity.Pod).values.collectLatest {
                modificationTracker.incModificationCount()
                withContext(Dispatchers.EDT) {
                  InlayHintsPassFactoryInternal.restartDaemonUpdatingHints(project, "KubernetesInlayHintsService.podsChanged")
                }
              }
            }
            launch {
              model.getResource(KubernetesEntity.Job).values.collectLatest {
                modificationTracker.incModificationCount()
                withContext(Dispatchers.EDT) {
                  InlayHintsPassFactoryInternal.restartDaemonUpdatingHints(project, "KubernetesInlayHintsService.jobsChanged")
                }
              }
            }
            launch {
              // Walks the entries present when this coroutine runs and gives each its own
              // collector, so one flow does not hold up the others.
              model.resourcesByEntity.values.forEach {
                launch {
                  it.values.collectLatest {
                    modificationTracker.incModificationCount()
                    withContext(Dispatchers.EDT) {
                      InlayHintsPassFactoryInternal.restartDaemonUpdatingHints(project, "KubernetesInlayHintsService.genericResourceChanged")
                    }
                  }
                }
              }
            }
          }
        }

      }
    }
  }

}
