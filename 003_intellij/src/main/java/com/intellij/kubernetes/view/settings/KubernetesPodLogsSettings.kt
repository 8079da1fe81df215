/*
 * Holds the older application-level log download settings, saved per machine in
 * kubernetes-settings.xml without roaming. KubernetesLogsSettings copies these values once when it
 * initializes and then marks them as migrated.
 */
package com.intellij.kubernetes.view.settings

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

@Deprecated("Replaced with KubernetesLogsSettings")
@State(name = "KubernetesPodLogsSettings", storages = [(Storage(value = "kubernetes-settings.xml", roamingType = RoamingType.DISABLED))])
@Service(Service.Level.APP)
class KubernetesPodLogsSettings : SimplePersistentStateComponent<KubernetesPodLogsSettings.State>(State()) {
  class State : BaseState() {
    var askWhereToDownload by property(false)
    var downloadPath by string()
    var timestampedLogName by property(false)
    /**
     * Set by KubernetesLogsSettings after it copies the values, so the copy is not repeated on
     * later starts.
     */
    var isMigrated by property(false)
  }
}
