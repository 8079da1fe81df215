package com.intellij.kubernetes.model

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.kubernetesNotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.nio.file.ClosedWatchServiceException
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds.ENTRY_CREATE
import java.nio.file.StandardWatchEventKinds.ENTRY_DELETE
import java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY
import java.nio.file.WatchKey
import java.nio.file.WatchService
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.runInterruptible

private val LOG = logger<KubeConfigWatcher>()
/**
 * Reads and writes the global setting directly, so a toggle takes effect for every caller without
 * a local copy.
 */
private var isEnabled by KubernetesApiGlobalSettings.getInstance()::watchKubeConfig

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

@RequiresBackgroundThread
@Throws(ClosedWatchServiceException::class)
private suspend fun WatchService.runWatch(keys: ConcurrentMap<WatchKey, Path>,
                                          onPath: suspend (Path) -> Unit) {
  while (true) {
    // take() blocks, so it runs interruptibly and coroutine cancellation can stop the loop.
    val watchKey = runInterruptible { take() }
    val directory = keys[watchKey]
    // An unknown key is skipped without reset(), so it is not re-queued through this path.
    if (directory == null) {
      LOG.warn("Watch key not found: $watchKey")
      continue
    }

    for (event in watchKey.pollEvents()) {
      val kind = event.kind()
      if (kind == ENTRY_CREATE || kind == ENTRY_MODIFY || kind == ENTRY_DELETE) {
        // Event contexts are relative to the watched directory, so they are resolved against it to
        // get full paths.
        val path = directory.resolve(event.context() as Path)
        onPath(path)
      }
    }
    // reset() must be called before the key can signal again; a false result means the directory
    // is no longer watched, so its entry is dropped.
    val valid = watchKey.reset()
    if (!valid) {
      keys.remove(watchKey)
    }
  }
}
