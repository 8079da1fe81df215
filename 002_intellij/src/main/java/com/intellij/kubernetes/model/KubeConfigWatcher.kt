/*
 * Keeps a project's kubeconfig files under an OS file watch and asks the Kubernetes API provider
 * to reload its configuration when one of them is modified. Settings listeners and the provider's
 * refresh state recompute the set of paths to watch into a state flow. A long-lived coroutine
 * collects that flow with collectLatest, so each new set cancels the previous watch and registers
 * parent directories afresh on one shared WatchService. Matching modifications go into a one-slot
 * shared flow whose collector refreshes the provider.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import java.io.IOException
import java.nio.file.ClosedWatchServiceException
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchKey
import java.nio.file.WatchService
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.absolutePathString
import kotlin.io.path.isRegularFile
import kotlin.io.path.isSameFileAs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Watches changes in kubeconfig files.
 *
 * When started, the watcher registers to the parent directories so that in-place changes to the kubeconfig files
 * may be observed.
 *
 * The watcher can be cancelled implicitly by cancelling the containing coroutine scope.
 */
@Service(Service.Level.PROJECT)
class KubeConfigWatcher(private val project: Project, coroutineScope: CoroutineScope) {

  /**
   * Being a StateFlow, assigning a set equal to the current one emits nothing, so the watch is not
   * restarted for an unchanged path set.
   */
  private val _pathsToWatchFlow = MutableStateFlow(emptySet<Path>())
  /**
   * With one extra slot and DROP_OLDEST, emit never suspends the watch loop; a burst of
   * modifications collapses to the newest path, and collectLatest cancels a refresh still running
   * when a newer change arrives.
   */
  private val _kubeConfigChangedFlow = MutableSharedFlow<Path>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

  init {
    // While the provider is refreshing, the path set is emptied, and it is restored once
    // refreshing ends, but only if watching is enabled.
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      KubernetesApiProvider.getInstanceAsync(project)
        .isRefreshingFlow
        .collect { isRefreshing ->
          onKubeConfigPathsChanged(!isRefreshing && isEnabled())
        }
    }

    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      _kubeConfigChangedFlow.collectLatest {
        KubernetesApiProvider.getInstanceAsync(project).refreshConfiguration()
      }
    }

    ApplicationManager.getApplication().messageBus.connect(coroutineScope)
      .subscribe(KubernetesApiGlobalSettings.TOPIC, object : KubernetesApiGlobalSettings.Listener {
        // The new value is used directly instead of re-reading isEnabled().
        override fun onWatchKubeConfigChanged(value: Boolean) {
          onKubeConfigPathsChanged(value)
        }
        override fun onKubeConfigPathChanged(oldFiles: Set<VirtualFile>, newFiles: Set<VirtualFile>) {
          onKubeConfigPathsChanged()
        }
      })

    project.messageBus.connect(coroutineScope)
      .subscribe(KubernetesApiProjectSettings.TOPIC, object : KubernetesApiProjectSettings.Listener {
        override fun onKubeConfigPathChanged(oldFiles: Set<VirtualFile>, newFiles: Set<VirtualFile>) {
          onKubeConfigPathsChanged()
        }
      })

    coroutineScope.launch {
      try {
        // use closes the watch service when this coroutine ends, which ends any watch still
        // running on it.
        FileSystems.getDefault().newWatchService().use { watchService ->
          val currentScope = this@launch.childScope()

          // collectLatest cancels the running watch before starting the next one, so the old keys
          // are cancelled in its finally block first.
          _pathsToWatchFlow.collectLatest { kubeconfigPaths ->
            currentScope.coroutineContext.cancelChildren()
            watch(watchService, kubeconfigPaths)
          }
        }
      }
      catch (e: UnsupportedOperationException) {
        // won't watch
        LOG.info(e)
      }
      catch (e: IOException) {
        LOG.error(e)
      }
    }
  }

  @RequiresBackgroundThread
  private suspend fun watch(watchService: WatchService, kubeConfigPaths: Set<Path>) {
    withContext(Dispatchers.IO) {
      // Maps each watch key to the directory it watches; files sharing a directory get the same
      // key, because registering an already registered directory returns its existing key.
      val keys = ConcurrentHashMap<WatchKey, Path>()

      try {
        for (kubeConfigPath in kubeConfigPaths) {
          try {
            if (!kubeConfigPath.isRegularFile()) {
              LOG.info("Not a regular file: " + kubeConfigPath.absolutePathString())
              continue
            }

            // WatchService observes directories, not files, so the parent is registered and only
            // ENTRY_MODIFY events are requested.
            val watchKeys = kubeConfigPath.parent.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY)
            keys[watchKeys] = kubeConfigPath.parent
            LOG.info("Watcher started for: " + watchKeys.watchable())
          }
          catch (e: IOException) {
            LOG.error("Watcher failed to start for: $kubeConfigPath", e)
          }
        }

        runWatch(watchService, keys) { path ->
          if (!path.isRegularFile()) {
            return@runWatch
          }
          // Validity is rechecked on every event, since a configured file may have been deleted or
          // replaced after registration.
          val (validPaths, invalidPaths) = kubeConfigPaths.partition { it.isRegularFile() }
          invalidPaths.forEach { LOG.info("Not a regular file: " + it.absolutePathString()) }
          // isSameFileAs compares file identity, so /a/b/config matches an event path of
          // /a/./b/config; an IOException counts as no match.
          validPaths.firstOrNull { try { it.isSameFileAs(path) } catch (e: IOException) { false } }?.let { kubeConfigPath ->
            LOG.info("kubeconfig file has been updated: " + kubeConfigPath.absolutePathString())
            _kubeConfigChangedFlow.emit(kubeConfigPath)
          }
        }
      }
      catch (e: ClosedWatchServiceException) {
        // Watcher will be implicitly closed if the containing scope is cancelled
        keys.clear()
        LOG.info("Watchers cancelled implicitly", e)
      }
      finally {
        // keys is empty after ClosedWatchServiceException, so this only cancels registrations on
        // normal exit or coroutine cancellation.
        for (watchKey in keys.keys) {
          watchKey.cancel()
          LOG.info("Watcher cancelled for: " + watchKey.watchable())
        }
      }
    }
  }

  /**
   * The default isEnabled() is evaluated at each call, so callers without a value read the current
   * setting.
   */
  private fun onKubeConfigPathsChanged(isWatching: Boolean = isEnabled()) {
    _pathsToWatchFlow.value = if (isWatching) {
      getKubeConfigPaths(KubernetesApiProvider.getInstance(project))
    } else {
      emptySet()
    }
  }

  companion object {
    suspend fun getInstanceAsync(project: Project): KubeConfigWatcher {
      return (project as ComponentManagerEx).getServiceAsync(KubeConfigWatcher::class.java)
    }
  }
}
