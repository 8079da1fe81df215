/*
 * Stores kubeconfig text as YAML files under a fixed folder of the project base path and keeps the
 * IDE's virtual file system in step with them. Saving writes a new uniquely timestamped file
 * inside a write action and returns its virtual file, listing returns the YAML children of that
 * folder, and cleanup deletes every listed file the caller no longer holds. All three resolve the
 * folder the same way and return null, empty or nothing when the base path is missing or the
 * folder does not exist.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.io.IOException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@Service(Service.Level.PROJECT)
class KubernetesConfigFileManager(private val project: Project) {
    companion object {
        private val LOG = logger<KubernetesConfigFileManager>()
        /**
         * Resolved against project.basePath, not the working directory.
         */
        private const val CONFIG_DIR = ".idea/kubernetes/configs"
        private val DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")

        @JvmStatic
        fun getInstance(project: Project): KubernetesConfigFileManager = project.service<KubernetesConfigFileManager>()
    }

    /**
     * Writes the given config content to a new file in the project's config directory.
     */
    fun saveConfigFile(content: String): VirtualFile? {
        // Blocks the caller until the write action finishes; an IOException inside yields null,
        // while any other exception propagates to the caller.
        return WriteAction.computeAndWait<VirtualFile?, Throwable> {
            try {
                // Project root directory
                val projectRoot = project.basePath ?: throw IOException("Project base path is null")
                val configDirPath = "$projectRoot/$CONFIG_DIR"
                val configDirFile = File(configDirPath)

                // Make sure the config directory exists
                if (!configDirFile.exists()) {
                    // If creation fails, the writeText below throws an IOException, which is
                    // caught and turns the result into null.
                    configDirFile.mkdirs()
                }

                // File name format: kubeconfig_yyyyMMdd_HHmmss_NNN.yaml
                val timestamp = LocalDateTime.now().format(DATE_FORMAT)
                // Pads to three digits, so 7 becomes "007"; the same timestamp and number again
                // would reuse a name, and writeText would replace that file.
                val random = (1..999).random().toString().padStart(3, '0')
                val fileName = "kubeconfig_${timestamp}_${random}.yaml"

                // Write the config file
                val configFile = File(configDirFile, fileName)
                // Kotlin's writeText encodes as UTF-8 and overwrites any existing content.
                configFile.writeText(content)

                // Refresh the directory in the VFS so the new file becomes visible
                LocalFileSystem.getInstance().refreshAndFindFileByIoFile(configDirFile)

                // Refresh and return the virtual file
                LocalFileSystem.getInstance().refreshAndFindFileByIoFile(configFile)
            } catch (e: IOException) {
                LOG.warn("Failed to save config file", e)
                null
            }
        }
    }

    /**
     * Returns the YAML config files stored in the project's config directory.
     */
    fun getStoredConfigFiles(): List<VirtualFile> {
        return try {
            // Unlike saving, a missing base path is not logged here.
            val projectRoot = project.basePath ?: return emptyList()
            val configDirPath = "$projectRoot/$CONFIG_DIR"
            val configDirFile = File(configDirPath)

            if (!configDirFile.exists()) {
                return emptyList()
            }

            // Syncs the VFS with disk so files written outside the IDE are seen.
            val configDir = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(configDirFile) ?: return emptyList()
            // Only direct children are listed, and the extension match is case-sensitive, so
            // "a.YAML" is skipped.
            configDir.children
                .filter { it.extension == "yaml" || it.extension == "yml" }
        } catch (e: Exception) {
            LOG.warn("Failed to get stored config files", e)
            emptyList()
        }
    }

    /**
     * Deletes stored config files that are not in the given set.
     */
    fun cleanupStoredConfigFiles(configs: Set<VirtualFile>) {
        try {
            val projectRoot = project.basePath ?: return
            val configDirPath = "$projectRoot/$CONFIG_DIR"
            val configDirFile = File(configDirPath)

            if (!configDirFile.exists()) {
                return
            }

            val configDir = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(configDirFile) ?: return
            val storedFiles = configDir.children
                .filter { it.extension == "yaml" || it.extension == "yml" }

            // Remove files that are not among the current configs
            WriteAction.runAndWait<Throwable> {
                // Membership uses VirtualFile equality; an empty set deletes every stored YAML
                // file.
                storedFiles.forEach { file ->
                    if (file !in configs) {
                        try {
                            // The per-file try lets the remaining deletions go on after one fails.
                            file.delete(this)
                            LOG.info("Removed unused config file: ${file.path}")
                        } catch (e: IOException) {
                            LOG.warn("Failed to remove config file: ${file.path}", e)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LOG.warn("Failed to cleanup stored config files", e)
        }
    }
}
