/*
 * Reads and writes kubeconfig YAML files. createYaml builds a parser with SafeConstructor and a
 * code-point limit taken from an advanced setting, and loadConfiguration uses it to read a
 * VirtualFile into a map, wrapping every failure except cancellation. Both writers put the same
 * minimal default document into a file: one into an existing VirtualFile under an EDT write
 * action, the other into a newly created file on the IO dispatcher, after which the VFS is
 * refreshed to return its VirtualFile.
 */
package com.intellij.kubernetes.api.config

import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.util.io.NioFiles
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import org.yaml.snakeyaml.representer.Representer

private val defaultConfig =
"""
    apiVersion: v1
    kind: Config
    clusters: []
    contexts: []
    users: []
    current-context: ""
    preferences: {}
    """.trimIndent()

@Deprecated(message = "Use loadKubeConfig instead", level = DeprecationLevel.WARNING, replaceWith = ReplaceWith("loadKubeConfig(file, yaml)"))
@RequiresReadLock
@RequiresBackgroundThread
fun loadConfiguration(file: VirtualFile, yaml: Yaml = createYaml()): Map<*, *> {
    try {
        file.inputStream.use {
            // The !! turns an empty document, which load returns as null, into an exception that
            // the catch below wraps.
            return yaml.load<Map<*, *>>(it)!!
        }
    }
    catch (cancellation: CancellationException) {
        // rethrow to support kotlin's structured concurrency API
        throw cancellation
    }
    catch (t: Throwable) {
        throw KubernetesKubeConfigParsingException(file.url, t)
    }
}

fun createYaml(): Yaml {
    // The setting is in megabytes, so a value of 3 gives 3 * 1024 * 1024 = 3145728 code points.
    val codePointLimit = AdvancedSettings.getInt("kubernetes.config.maxFileSizeMb") * 1024 * 1024
    val loader = LoaderOptions().apply {
        this.codePointLimit = codePointLimit
    }
    val dumper = DumperOptions().also {
        it.defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
    }
    return Yaml(SafeConstructor(loader), Representer(dumper))
}

suspend fun fillEmptyConfigFileByDefaultConfig(file: VirtualFile, requestor: Any): VirtualFile {
    edtWriteAction {
        file.getOutputStream(requestor).use { outputStream ->
            outputStream.bufferedWriter().use {
                it.write(defaultConfig)
            }
        }
    }
    return file
}

suspend fun createEmptyConfig(path: Path): VirtualFile? = withContext(Dispatchers.IO) {
    // createFile fails if the file already exists, so this never overwrites an existing config.
    val newConfigFile = Files.createFile(NioFiles.createParentDirectories(path))
    val content = defaultConfig
    Files.writeString(newConfigFile, content)
    edtWriteAction {
        VirtualFileManager.getInstance().refreshAndFindFileByNioPath(newConfigFile)
    }
}
