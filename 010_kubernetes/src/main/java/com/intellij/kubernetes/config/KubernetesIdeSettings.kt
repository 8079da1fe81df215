/*
 * Application-wide service that persists a list of spec sources in kubernetes-settings.xml.
 * Callers get the single instance through getInstance, then either read resolved sources or clear
 * the list with reset.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.toAbsolutePathOrUrl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

@State(name = "KubernetesSettings", storages = [Storage("kubernetes-settings.xml")])
class KubernetesIdeSettings : SimplePersistentStateComponent<KubernetesOptions>(KubernetesOptions()) {
    companion object {
        fun getInstance(): KubernetesIdeSettings =
            ApplicationManager.getApplication().getService(KubernetesIdeSettings::class.java)
    }

    /**
     * Removes duplicate entries by SpecSource equality, then drops null or blank paths and
     * resolves each remaining path with no base directory, so relative paths are not anchored to
     * any project; the stored list itself is left unchanged.
     */
    fun getEffectiveCrdSpecSources(): List<SpecSource> {
        return state.specSources
            .asSequence()
            .distinct()
            .filter { it.pathOrUrl.isNullOrBlank() == false }
            .mapNotNull { SpecSource(toAbsolutePathOrUrl(null, it.pathOrUrl, true)) }
            .toList()
    }

    fun reset() {
        state.specSources.clear()
    }
}
