/*
 * Finds the kube config files for the IDE and a project, and keeps them typed as YAML. Default
 * locations come from the KUBECONFIG variable or, failing that, from .kube/config under the user
 * home. Global settings, plus project settings when a project is given, add more files or paths.
 * isKubeConfig checks membership in that combined list, and onKubeConfigPathChanged adds or
 * removes YAML file type overrides.
 */
@file:JvmName("KubeConfig")

package com.intellij.kubernetes.api.settings

import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.ReadResult
import com.intellij.openapi.application.constrainedReadAndWriteAction
import com.intellij.openapi.file.exclude.OverrideFileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.EnvironmentUtil
import org.jetbrains.yaml.YAMLFileType
import java.io.File
import java.nio.file.Path

fun getDefaultKubeConfigPaths(): List<Path> {
    // The value is split on the platform path separator, so on Unix "/x/a:/y/b" gives two paths;
    // an unset variable gives null and falls through to the home directory default.
    val paths = EnvironmentUtil.getValue("KUBECONFIG")?.let { value ->
        value.split(File.pathSeparatorChar).mapNotNull { Path.of(it) }.takeIf { it.isNotEmpty() }
    }
    if (paths != null) return paths

    return System.getProperty("user.home").let { listOf(Path.of(it, ".kube", "config")) }
}

private fun allApiSettings(project: Project? = null): List<KubernetesApiSettings<*>> {
    // Global settings are always included; project settings are included only when a project is
    // passed.
    val projectSettings = project?.let { KubernetesApiProjectSettings.getInstance(it) }
    return listOfNotNull(KubernetesApiGlobalSettings.getInstance(), projectSettings)
}

fun kubeConfigFiles(project: Project? = null): List<VirtualFile> {
    val files = mutableListOf<VirtualFile>()
    for (it in getDefaultKubeConfigPaths()) {
        // Default paths with no file in the local file system are skipped.
        LocalFileSystem.getInstance().findFileByNioFile(it)?.let { files.add(it) }
    }

    for (settings in allApiSettings(project)) {
        files += settings.configFiles
    }
    return files
}

fun kubeConfigPaths(project: Project? = null): List<Path> {
    // Unlike kubeConfigFiles, paths are kept whether or not a file exists, and settings contribute
    // their stored path strings.
    val paths = mutableListOf<Path>().also { it.addAll(getDefaultKubeConfigPaths()) }
    for (settings in allApiSettings(project).asSequence().map { it.state }) {
        paths.addAll(settings.configPaths.map { Path.of(it) })
    }
    return paths
}

fun PsiFile.isKubeConfig(): Boolean {
    // A PSI file that has no virtual file is never treated as a kube config.
    return virtualFile?.isKubeConfig(project) ?: false
}

fun VirtualFile.isKubeConfig(project: Project? = null): Boolean {
    // The full file list is rebuilt on every call.
    return !this.isDirectory && kubeConfigFiles(project).contains(this)
}

/**
 * Forces the YAML file type on kube config files that are not recognized as YAML,
 * and drops the override from YAML files that are no longer kube configs.
 */
private suspend fun onKubeConfigPathChanged(project: Project,
                                            filesToBind: Collection<VirtualFile> = kubeConfigFiles(project),
                                            filesToUnbind: Collection<VirtualFile> = emptyList()) {

    constrainedReadAndWriteAction(ReadConstraint.withDocumentsCommitted(project)) {
        val nonYamlFilesToBind = filesToBind.filter { it.fileType != YAMLFileType.YML }
        val yamlFilesToUnbind = filesToUnbind.filter { it.fileType == YAMLFileType.YML }
        // Returning early avoids taking a write action when no override needs to change.
        if (nonYamlFilesToBind.isEmpty() && yamlFilesToUnbind.isEmpty()) {
            return@constrainedReadAndWriteAction ReadResult.value(Unit)
        }
        // The read phase has already filtered the files with documents committed, and the override
        // manager is changed only here.
        writeAction {
            val ftManager = OverrideFileTypeManager.getInstance()
            nonYamlFilesToBind.forEach { ftManager.addFile(it, YAMLFileType.YML) }
            yamlFilesToUnbind.forEach { ftManager.removeFile(it) }
        }
    }
}
