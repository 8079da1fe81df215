/*
 * Persistent pod-log download settings, kept in kubernetes-settings.xml with roaming disabled so
 * they stay on the local machine.
 */
package com.intellij.kubernetes.view.settings

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

@State(
    name = "KubernetesPodLogsSettings", // NON-NLS
    storages = [Storage("kubernetes-settings.xml", roamingType = RoamingType.DISABLED)]
)
/**
 * Still registered as a service so existing stored values can be read.
 */
@Deprecated("Replaced with KubernetesLogsSettings")
@Service
class KubernetesPodLogsSettings : SimplePersistentStateComponent<KubernetesPodLogsSettings.State>(State()) {

    /**
     * Defaults are false for every flag and null for downloadPath.
     */
    class State : BaseState() {
        var askWhereToDownload: Boolean by property(false)
        var downloadPath: String? by string()
        var timestampedLogName: Boolean by property(false)
        var isMigrated: Boolean by property(false)
    }
}
