/*
 * Project-scoped service that stores an API version, a Kustomize version and spec sources under
 * the KubernetesSettings state name. It fills in defaults when values are read, so callers never
 * see an unset version.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.model.DEFAULT_KUSTOMIZE_VERSION
import com.intellij.kubernetes.model.DEFAULT_K8S_VERSION
import com.intellij.kubernetes.model.EmbeddedKustomizeVersion
import com.intellij.kubernetes.toAbsolutePathOrUrl
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project

@State(name = "KubernetesSettings", storages = [Storage("kubernetes-settings.xml")])
class KubernetesProjectSettings constructor(private val project: Project) :
    SimplePersistentStateComponent<KubernetesProjectOptions>(KubernetesProjectOptions()) {
    companion object {
        fun getInstance(project: Project): KubernetesProjectSettings =
            project.getService(KubernetesProjectSettings::class.java)
    }

    fun getEffectiveApiVersion(): String {
        return state.apiVersion ?: DEFAULT_K8S_VERSION
    }

    /**
     * A stored name is turned into a constant with valueOf, which throws IllegalArgumentException
     * when no constant has that name; a null name falls back to the default.
     */
    fun getEffectiveKustomizeVersion(): EmbeddedKustomizeVersion {
        return state.kustomizeVersion?.let { EmbeddedKustomizeVersion.valueOf(it) } ?: DEFAULT_KUSTOMIZE_VERSION
    }

    /**
     * Works like the IDE-wide version, but relative paths resolve against the project base path;
     * the two !! operators throw if the project has no base path or the resolver returns null.
     */
    fun getEffectiveCrdSpecSources(): List<SpecSource> {
        return state.specSources
            .asSequence()
            .distinct()
            .filter { it.pathOrUrl.isNullOrBlank() == false }
            .map {
                SpecSource(
                    toAbsolutePathOrUrl(
                        project.basePath!!,
                        it.pathOrUrl,
                        true
                    )!!
                )
            }
            .toList()
    }

    /**
     * kustomizeVersion is left as stored, so only the API version and the sources go back to their
     * defaults.
     */
    fun reset() {
        state.apiVersion = null
        state.specSources.clear()
    }
}
