/*
 * Holds the shared state of one Kubernetes log view: the selected containers, whether cluster
 * events are included, presentation settings, the filter model, the collected logs and a
 * per-container cache of navigation hyperlinks. Other code reads and writes the state flows
 * directly, while the init block clears the hyperlink cache whenever the container selection
 * changes and ties this object's disposal to the API provider. Clicking a cached hyperlink builds
 * a new KubernetesContextLogsManager, seeds its state with either one container or cluster events
 * only, and opens it in an editor.
 */
package com.intellij.kubernetes.logs

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.logs.ui.LogContainerNodeLeafDescriptor
import com.intellij.kubernetes.view.nodes.workloads.EventContainerObject
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.contexts.LOG
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.CheckedTreeNode
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class KubernetesLogStateManager(internal val apiModel: KubernetesApiModel) : Disposable {
  /**
   * A child of the API model's scope, so the collector launched in init is cancelled together with
   * that scope.
   */
  internal val coroutineScope: CoroutineScope = apiModel.coroutineScope.childScope("k8s.log.manager.model")

  internal val currentContainers: MutableStateFlow<List<KubernetesContainerObject>> = MutableStateFlow(emptyList())
  internal val addClusterEventsAsLogs: MutableStateFlow<Boolean> = MutableStateFlow(false)
  internal val presentationSettingsStateFlow: MutableStateFlow<KubernetesLogPresentationSettings> =
    MutableStateFlow(KubernetesLogPresentationSettings())
  internal val largeLogsSizeFlow: MutableStateFlow<Long> = MutableStateFlow(0)

  internal val myTreeLogContainerLeafNodeDescriptorRegistry: ConcurrentHashMap<KubernetesContainerObject,
      ConcurrentHashMap<LogContainerNodeLeafDescriptor, CheckedTreeNode>> = ConcurrentHashMap()

  internal val streamingLogsStatusFlow: MutableStateFlow<Int?> = MutableStateFlow(0)
  /**
   * With no replay and a one-slot buffer that drops the oldest entry, tryEmit never suspends, only
   * the latest pending signal is kept, and subscribers that join later receive nothing from
   * earlier emits.
   */
  internal val updateTimePeriodAndSourcesFieldsFlow: MutableSharedFlow<Unit> = MutableSharedFlow(
    replay = 0,
    extraBufferCapacity = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )

  /**
   * Buffered the same way, so if several jumps are requested before a collector runs, only the
   * most recent timestamp is delivered.
   */
  internal val jumpToTimestampFlow: MutableSharedFlow<Instant> = MutableSharedFlow(
    replay = 0,
    extraBufferCapacity = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )


  /**
   * This is built before logs and hyperlinkEntryRegistry are initialized, so the filter model's
   * constructor must not read those fields from the manager it receives.
   */
  internal val filterModel: KubernetesLogFilterModel = KubernetesLogFilterModel(this)

  /**
   * The skip-list set keeps logs sorted by KubernetesContextLog's own ordering and drops any entry
   * that compares equal to one already present.
   */
  internal val logs: ConcurrentSkipListSet<KubernetesContextLog> = ConcurrentSkipListSet()

  internal val hyperlinkEntryRegistry: HyperLinkCachedCreator = HyperLinkCachedCreator(apiModel)

  class HyperLinkCachedCreator(val apiModel: KubernetesApiModel) {
    // Keyed by container through a skip-list map, so containers are ordered and matched by their
    // compareTo rather than by equals.
    private val cache: ConcurrentSkipListMap<KubernetesContainerObject, HyperlinkInfo> = ConcurrentSkipListMap()

    // All logs from the same container share one link; the first log's link is stored, and the
    // link only ever uses that log's sourceContainerObject.
    internal fun getHyperlinkInfoForLog(log: KubernetesContextLog): HyperlinkInfo = cache.getOrPut(log.sourceContainerObject) { buildHyperLink(log) }

    internal fun clearCache() {
      cache.clear()
      LOG.info("Cleanup log hyperlink entry registry")
    }

    // The new manager's selection is set before the editor opens, so the editor starts with just
    // the clicked container.
    internal fun onContainerHyperlinkClick(apiModel: KubernetesApiModel, container: KubernetesContainerObject) {

      val logManager = KubernetesContextLogsManager(apiModel)
      logManager.stateManager.currentContainers.value = listOf(container)

      KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED.log(logManager.apiModel.project, "logs-highlight-navigation-action")
      openLogsInEditor(
        apiModel.project,
        apiModel, apiModel.apiProvider,
        logManager,
        this,
        container.getName() + " logs"
      )
    }

    // With no containers selected and cluster events enabled, the new view shows only cluster
    // events.
    internal fun onEventHyperlinkClick(apiModel: KubernetesApiModel) {
      val logManager = KubernetesContextLogsManager(apiModel)
      logManager.stateManager.currentContainers.value = emptyList()
      logManager.stateManager.addClusterEventsAsLogs.value = true

      KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED.log(logManager.apiModel.project, "logs-highlight-navigation-action")
      openLogsInEditor(apiModel.project, apiModel, apiModel.apiProvider, logManager, this, "Cluster events")
    }

    private fun buildHyperLink(log: KubernetesContextLog): HyperlinkInfo = object : HyperlinkInfo {
      override fun navigate(project: Project) {
        // Logs whose source is EventContainerObject open the cluster events view; all other
        // sources open their own container.
        if (log.sourceContainerObject != EventContainerObject)
          onContainerHyperlinkClick(apiModel, log.sourceContainerObject)
        else
          onEventHyperlinkClick(apiModel)
      }
    }
  }

  init {
    // cached hyperlinks are dropped whenever the selected containers change
    coroutineScope.launch {
      // StateFlow gives a new collector its current value and skips values equal to the last one,
      // so the cache is cleared once at startup and then once per distinct selection.
      currentContainers.collect { hyperlinkEntryRegistry.clearCache() }
    }
    // Registers this object to be disposed along with the API provider.
    Disposer.register(apiModel.apiProvider, this)
  }

  override fun dispose() {}
}
