/*
 * Project-level service that owns one YAML temp-file path under the Kubernetes VFS root, created
 * when the service is first instantiated; getInstance fetches the service from the project.
 */
package com.intellij.kubernetes.api.config

import com.intellij.kubernetes.view.vfs.KubernetesVfsRoot
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

import java.nio.file.Path

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.yaml.YAMLFileType

@ApiStatus.Internal
@Service(Service.Level.PROJECT)
class KubernetesConfigurationHolder(project: Project) {
    /**
     * Fixed at construction, so every later write reuses this same path.
     */
    val configurationPath: Path = KubernetesVfsRoot.getInstance(project).createTempFile("config", ".${YAMLFileType.YML.defaultExtension}")

    companion object {
        @JvmStatic
        fun getInstance(project: Project): KubernetesConfigurationHolder {
            return project.service<KubernetesConfigurationHolder>()
        }
    }
}
