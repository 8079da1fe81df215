/*
 * Watches a project's kubeconfig files and, when one changes, emits its path and shows a
 * notification that offers to open the file or turn watching off. A state flow for the on/off
 * setting is combined with a counter that is bumped on every kubeconfig path change. Each new
 * combined value cancels the running watch and, if watching is on, registers the files' parent
 * directories with one shared watch service and blocks reading its events. Matching paths pass
 * through a dropping shared flow that is collected on the EDT. A global setting, also flipped by a
 * toggle action, seeds and updates the on/off state.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.KubernetesApiSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.kubernetesNotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.childScope
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.io.IOException
import java.nio.file.ClosedWatchServiceException
import java.nio.file.FileSystems
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import java.nio.file.StandardWatchEventKinds.ENTRY_CREATE
import java.nio.file.StandardWatchEventKinds.ENTRY_DELETE
import java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY
import java.nio.file.WatchKey
import java.nio.file.WatchService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlin.io.path.absolutePathString
import kotlin.io.path.isRegularFile
import kotlin.io.path.isSameFileAs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

private val LOG = logger<KubeConfigWatcher>()
/**
 * A delegated property: reads and writes go straight to the global settings instance, so the
 * toggle action and the watcher's initial state use one stored value.
 */
private var isEnabled by KubernetesApiGlobalSettings.getInstance()::watchKubeConfig

/** Turns the watching of kubeconfig files on and off, from the notification of a change. */
internal class ToggleKubeConfigWatcherAction : DumbAwareToggleAction() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT
  override fun isSelected(e: AnActionEvent): Boolean = isEnabled
  override fun setSelected(e: AnActionEvent, state: Boolean) {
    isEnabled = state
  }
}

@RequiresEdt
private fun notifyOnChange(project: Project, kubeConfigPath: Path) {
  val actionManager = ActionManager.getInstance()
  kubernetesNotificationGroup
    .createNotification(
      KubernetesBundle.message("KubernetesNotification.title"),
      KubernetesBundle.message("KubernetesNotification.kube.config.file.changed", kubeConfigPath.toAbsolutePath()),
      NotificationType.INFORMATION
    )
    .setSubtitle(KubernetesBundle.message("KubernetesNotification.configuration.changed.subtitle"))
    .addAction(actionManager.getAction("Kubernetes.OpenKubeConfig"))
    .addAction(actionManager.getAction("Kubernetes.ToggleKubeConfigWatcher"))
    .notify(project)
}

/**
 * Loops until it is cancelled or the service is closed. take() blocks, and runInterruptible turns
 * coroutine cancellation into a thread interrupt so the loop can stop.
 */
@RequiresBackgroundThread
@Throws(ClosedWatchServiceException::class)
private suspend fun WatchService.runWatch(keys: ConcurrentMap<WatchKey, Path>,
                                          onPath: suspend (Path) -> Unit) {
  while (true) {
    val watchKey = runInterruptible { take() }
    // A key not registered by this run has no directory. It is skipped without reset, so it is not
    // queued again.
    val directory = keys[watchKey]
    if (directory == null) {
      LOG.warn("Watch key not found: $watchKey")
      continue
    }

    for (event in watchKey.pollEvents()) {
      val kind = event.kind()
      // Only ENTRY_MODIFY is registered in watch(), but create and delete events would also pass.
      // OVERFLOW events, whose context is not a path, are skipped.
      if (kind == ENTRY_CREATE || kind == ENTRY_MODIFY || kind == ENTRY_DELETE) {
        // The event context is a name relative to the watched directory; for example, directory
        // a/b with context config gives a/b/config.
        val path = directory.resolve(event.context() as Path)
        onPath(path)
      }
    }
    // reset() re-arms the key for further events. False means the directory can no longer be
    // watched, so its entry is dropped.
    val valid = watchKey.reset()
    if (!valid) {
      keys.remove(watchKey)
    }
  }
}


@Service(Service.Level.PROJECT)
internal class KubeConfigWatcher(private val project: Project, coroutineScope: CoroutineScope) {

  fun isWatching() = isWatchingState.value
  fun setWatching(value: Boolean) {
    isWatchingState.value = value
  }

  // each new value cancels the previous run (i.e. old watches) and starts a new one if true
  private val isWatchingState = MutableStateFlow(isEnabled)
  // each change of the kubeconfig paths restarts the run, so that the new paths are watched
  private val pathChanges = MutableStateFlow(0)

  private abstract inner class KubernetesApiSettingsListenerBase : KubernetesApiSettings.Listener {
    override fun onKubeConfigPathChanged(oldFiles: Set<VirtualFile>, newFiles: Set<VirtualFile>) {
      // restart: cancel previous run (if it was watching), and start new run (if watching is enabled)
      pathChanges.update { it + 1 }
    }
  }

  /**
   * Backs the public flow and is emitted to only by watch(). The notification collector is
   * launched in the same expression, so it lives as long as the service's scope.
   */
  private val _kubeConfigChangedFlow = MutableSharedFlow<Path>(
    replay = 0, // no replay, existing listeners are notified
    extraBufferCapacity = 1, // no suspend, one event stored, oldest dropped
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  ).also { flow ->
    coroutineScope.launch(Dispatchers.EDT) {
      flow.collectLatest { file -> notifyOnChange(project, file) }
    }
  }
  /**
   * A read-only view; collectors see only paths emitted after they subscribe, since nothing is
   * replayed.
   */
  val kubeConfigChangedFlow = _kubeConfigChangedFlow.asSharedFlow()

  init {
    // watch settings for changed kubeconfig
    project.messageBus.connect(coroutineScope).subscribe(
      KubernetesApiProjectSettings.TOPIC,
      object : KubernetesApiSettingsListenerBase(), KubernetesApiProjectSettings.Listener {})
    // Besides bumping the counter on path changes, the global listener forwards the
    // watch-kubeconfig setting, so switching it off cancels the running watch.
    ApplicationManager.getApplication().messageBus.connect(coroutineScope).subscribe(
      KubernetesApiGlobalSettings.TOPIC,
      object : KubernetesApiSettingsListenerBase(), KubernetesApiGlobalSettings.Listener {
        override fun onWatchKubeConfigChanged(value: Boolean) {
          setWatching(value)
        }
      })

    coroutineScope.launch {
      try {
        // One watch service serves every run and is closed by use when this coroutine ends. Each
        // run registers its own keys with it.
        FileSystems.getDefault().newWatchService().use { watchService ->
          val currentScope = childScope()
          // The counter's value is ignored and only forces a new emission. For example, a path
          // change while watching emits true again, and collectLatest cancels the old block before
          // running the new one.
          combine(isWatchingState, pathChanges) { value, _ -> value }.collectLatest { value ->
            currentScope.coroutineContext.cancelChildren() // terminate previous watches, if any
            if (value) {
              // The kubeconfig list is read fresh on each run, so a restart watches the current
              // paths.
              val paths = KubernetesApiProvider.getInstance(project).getKubeConfigFiles().map { it.toNioPath() }
              // Suspends until collectLatest cancels it because a new value has arrived.
              watch(watchService, paths) // suspending
            }
          }
        }
      }
      catch (e: UnsupportedOperationException) { // watch service not supported by the file system
        LOG.info(e) // report original exception and stacktrace
      }
      catch (e: IOException) {
        LOG.error(e)
      }
    }
  }

  @RequiresBackgroundThread
  private suspend fun watch(watchService: WatchService, kubeConfigPaths: List<Path>) = withContext(Dispatchers.IO) {
    // Holds only the keys this run registered; runWatch uses it to map a signalled key back to its
    // directory.
    val keys = ConcurrentHashMap<WatchKey, Path>()
    try {
      kubeConfigPaths.forEach { file ->
        try {
          // watch the parent directory and filter its events by file
          val dir = file.parent
          // Registering a directory that is already registered returns the same key, so two
          // kubeconfigs in one folder share a single key and map entry.
          val watchKey = dir.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY)
          keys[watchKey] = dir
          LOG.info("Watcher started for: ${watchKey.watchable()}")
        } catch (e: NoSuchFileException) {
          // A missing directory is only logged and the other paths are still watched. It is not
          // retried until the next restart.
          LOG.info("File does not exist", e)
        } catch (e: IOException) {
          LOG.error("Watcher failed to start for: $file", e)
        }
      }

      // A deleted file fails isRegularFile and is dropped, so only changes to existing files can
      // match.
      watchService.runWatch(keys) { file ->
        if(!file.isRegularFile()) return@runWatch
        // compare the changed file with each watched path - with isSameFile()
        val watchedKubeConfig = kubeConfigPaths
          .firstOrNull { watchedFile ->
            try {
              // isSameFileAs can match a changed file reached through a different path to the same
              // file. A failure to compare counts as no match instead of ending the watch.
              watchedFile.isSameFileAs(file)
            } catch (e: IOException) {
              false
            }
          }
          ?: return@runWatch

        LOG.info("kubeconfig file has been updated: ${watchedKubeConfig.absolutePathString()}")
        // Never suspends, because the buffer drops the oldest pending path.
        _kubeConfigChangedFlow.emit(watchedKubeConfig)
      }
    } catch (e: ClosedWatchServiceException) {
      // watch service closed, simply clear keys
      keys.clear()
      LOG.info("Watchers cancelled implicitly", e)
    } finally {
      // Runs on every exit, including cancellation by a restart, so each directory this run
      // registered is unregistered before the next run registers its own.
      keys.keys.forEach { key ->
        key.cancel()
        LOG.info("Watcher cancelled for: ${key.watchable()}")
      }
    }
  }

  companion object {
    /**
     * Obtains the project service without blocking, for callers that are already in a coroutine.
     */
    suspend fun getInstanceAsync(project: Project): KubeConfigWatcher {
      return (project as ComponentManagerEx).getServiceAsync(KubeConfigWatcher::class.java)
    }
  }
}
