/*
 * Pairs Kubernetes resources of one kind from the editor's connected cluster with matching YAML
 * mappings from chart sources. queryJointMapObjects waits for cluster data only within its
 * timeout; with a zero timeout it returns without cluster data and lets the query finish in the
 * background. That background query then emits the element's file into a shared flow, whose
 * collector, started in init, debounces requests and re-runs the daemon analyzer so a later pass
 * sees the data.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.kubernetes.KubernetesResolver
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.getResourceValue
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

import io.kubernetes.client.common.KubernetesObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.CancellationException
import com.intellij.openapi.progress.ProcessCanceledException

import org.jetbrains.yaml.psi.YAMLMapping

abstract class QueryJointMapResourcesCSS(private val project: Project, private val coroutineScope: CoroutineScope) {

  /**
   * The unbounded extra buffer means emit never suspends the background coroutine, and smart
   * pointers let a request outlive edits to the file.
   */
  private val restartRequests = MutableSharedFlow<SmartPsiElementPointer<PsiFile>>(extraBufferCapacity = Int.MAX_VALUE)

  init {
    // collectLatest cancels a restart still running when a newer request passes the 500 ms quiet
    // period.
    coroutineScope.launch {
      @Suppress("OPT_IN_USAGE")
      restartRequests
        .debounce(500L) // to avoid too many updates in a short time
        .collectLatest { pointerToFile ->
          readAction {
            // A null element means the file is no longer valid, so nothing is restarted.
            pointerToFile.element?.let { file ->
              restartAnalyzer(file)
            }
          }
        }
    }
  }

  fun <T : KubernetesObject> queryJointMapObjects(
    element: PsiElement,
    adapter: JointMapResourceDataAdapter<T>,
    name: String?,
    timeoutMillis: Long
  ): Pair<Collection<YAMLMapping>, List<T>> {
    val listObject: List<T>? = try {
      runBlockingMaybeCancellable {
        // UNDISPATCHED runs the query on this thread up to its first suspension, so a value ready
        // without suspending is already complete at the next check.
        val future = coroutineScope.async(start = CoroutineStart.UNDISPATCHED) {
          val apiProvider = KubernetesApiProvider.getInstanceAsync(project)
          val model = apiProvider.findModelForEditor()
          model?.getResourceValue(adapter.entity)
        }

        if (future.isCompleted) {
          future.await()
        }
        else if (timeoutMillis != 0L) {
          // Only the wait is cancelled on timeout; the query lives in coroutineScope and keeps
          // running, but no restart is requested for it.
          withTimeoutOrNull(timeoutMillis) {
            future.await()
          }
        }
        else {
          // The current call stack is freed and the query keeps running;
          // once it finishes, a request to re-highlight the current file is submitted.
          coroutineScope.launch {
            future.await()
            val containingFilePointer = readAction {
              SmartPointerManager
                .getInstance(element.project)
                .createSmartPsiElementPointer(element.containingFile)
            }
            restartRequests.emit(containingFilePointer)
          }
          null
        }
      }
    }
    catch (e: ProcessCanceledException) {
      // Cancellation of either kind is passed on so the caller stops.
      throw e
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Exception) {
      // Any other failure is treated like a timeout, leaving the cluster side empty.
      null
    }
    // A null name keeps every item.
    val mapObjectsInCluster: List<T> = listObject
             ?.let { kubernetesListObject ->
               kubernetesListObject.filter { resource ->
                 name == null || resource.metadata.name == name
               }
             }
           ?: emptyList()
    val kubernetesResolver = project.service<KubernetesResolver>()
    // Source lookup is by kind and name within the chart owning element, whatever the cluster
    // query returned.
    val mapObjectsInSources: Collection<YAMLMapping> = kubernetesResolver.findKubernetesResourceObjects(
      Chart.getChartByTemplateElement(element),
      name,
      adapter.resourceKind
    )
    return Pair(mapObjectsInSources, mapObjectsInCluster)
  }

  /**
   * Called under a read action from the init collector; subclasses can replace how a file is
   * re-analyzed.
   */
  protected open fun restartAnalyzer(file: PsiFile) {
    DaemonCodeAnalyzer.getInstance(project).restart(file)
  }

  companion object {
    /**
     * This class is abstract, so the registered service must be a concrete subclass.
     */
    fun getInstance(project: Project): QueryJointMapResourcesCSS {
      return project.service<QueryJointMapResourcesCSS>()
    }
  }
}
