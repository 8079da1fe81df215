/*
 * Makes the given files open as YAML by adding per-file type overrides, and removes those
 * overrides from other files. Callers can start the work in the background with
 * scheduleOverrideFileTypes, which runs overrideFileTypes in the service's coroutine scope.
 * overrideFileTypes first works out, in a read action, which files actually need changing. It then
 * applies every bind and unbind inside one write action.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.ReadResult
import com.intellij.openapi.application.constrainedReadAndWriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.file.exclude.OverrideFileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.yaml.YAMLFileType

@Service(Service.Level.APP)
class FileTypeOverrider(private val coroutineScope: CoroutineScope) {

    fun scheduleOverrideFileTypes(projects: List<Project> = emptyList(), filesToBind: Set<VirtualFile>, filesToUnbind: Set<VirtualFile> = emptySet()): Job {
        // Failures are only logged through the shared LOG, so the returned Job completes without
        // an exception reaching the caller.
        return coroutineScope.launch(CoroutineExceptionHandler { _, throwable -> LOG.warn(throwable) }) {
            overrideFileTypes(projects, filesToBind, filesToUnbind)
        }
    }

    /**
     * Each project adds a constraint that its documents are committed; with an empty list the read
     * action has no constraints.
     */
    suspend fun overrideFileTypes(
        projects: List<Project> = emptyList(),
        filesToBind: Set<VirtualFile>,
        filesToUnbind: Set<VirtualFile> = emptySet()
    ) = constrainedReadAndWriteAction(*projects.map { ReadConstraint.withDocumentsCommitted(it) }.toTypedArray()) {

        // Only files whose type differs from the target need work: binding {a.yml, config} with
        // a.yml already YAML leaves just config.
        val nonYamlFilesToBind = filesToBind.filterNot { it.hasYamlFileType }
        val yamlFilesToUnbind = filesToUnbind.filter { it.hasYamlFileType }

        // Returning here skips the write action when nothing would change.
        if (nonYamlFilesToBind.isEmpty() && yamlFilesToUnbind.isEmpty()) {
            return@constrainedReadAndWriteAction ReadResult.value(Unit)
        }

        writeAction {
            val fileTypeManager = OverrideFileTypeManager.getInstance()
            nonYamlFilesToBind.forEach {
                // Each bind is caught separately so one failing file does not stop the others;
                // unbinds have no such guard.
                try {
                    fileTypeManager.addFile(it, YAMLFileType.YML)
                    LOG.info("YAML file type bound to file: $it")
                } catch (e: Exception) {
                    LOG.warn("Failed to bind file to YAML file type: ${e.message}")
                }
            }
            yamlFilesToUnbind.forEach {
                fileTypeManager.removeFile(it)
                LOG.info("YAML file type unbound from file: $it")
            }
        }
    }

    /**
     * Only the YML file type instance counts as YAML here.
     */
    private val VirtualFile.hasYamlFileType
        get() = fileType == YAMLFileType.YML

}
