/*
 * Keeps the application-wide pod log settings as one immutable State snapshot, saved to
 * kubernetes-settings.xml, the same file the deprecated KubernetesPodLogsSettings uses. Each
 * property reads the current snapshot and writes by replacing it with a modified copy. On first
 * initialization the old values are copied in once.
 */
package com.intellij.kubernetes.view.settings

import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

@State(name = "KubernetesLogsSettings", storages = [(Storage(value = "kubernetes-settings.xml", roamingType = RoamingType.DISABLED))])
@Service(Service.Level.APP)
class KubernetesLogsSettings : SerializablePersistentStateComponent<KubernetesLogsSettings.State>(State()) {
  // Setters go through updateState with copy, so each write swaps in a whole new snapshot instead
  // of changing shared fields.
  var askWhereToDownload
    get() = state.askWhereToDownload
    set(value) { updateState { state -> state.copy(askWhereToDownload = value) } }

  var downloadPath
    get() = state.downloadPath
    set(value) { updateState { state -> state.copy(downloadPath = value) } }

  var timestampedLogName
    get() = state.timestampedLogName
    set(value) { updateState { state -> state.copy(timestampedLogName = value) } }

  /** Whether ANSI escape sequences are dropped from the logs shown. */
  var dropAnsi
    get() = state.dropAnsi
    set(value) { updateState { state -> state.copy(dropAnsi = value) } }

  data class State(
    @JvmField val askWhereToDownload: Boolean = false,
    @JvmField val downloadPath: String? = null,
    @JvmField val timestampedLogName: Boolean = false,
    @JvmField val dropAnsi: Boolean = false,
  )

  companion object {
    @JvmStatic
    fun getInstance(): KubernetesLogsSettings {
      return service()
    }
  }

  override fun initializeComponent() {
    @Suppress("DEPRECATION")
    val migrateFrom = service<KubernetesPodLogsSettings>().state
    if (migrateFrom.isMigrated) {
      return
    }
    // Flagged before copying, so a later initialization skips the migration.
    migrateFrom.isMigrated = true
    // The old settings have no ANSI option, so dropAnsi takes its default of false, and the
    // previous state is discarded.
    updateState { _ ->
      State(
        migrateFrom.askWhereToDownload,
        migrateFrom.downloadPath,
        migrateFrom.timestampedLogName,
      )
    }
  }
}
