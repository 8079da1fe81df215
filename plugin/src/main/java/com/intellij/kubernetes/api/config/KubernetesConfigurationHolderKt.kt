/*
 * Overwrites the holder's temp config file with the given text, doing the blocking write on the IO
 * dispatcher.
 */
package com.intellij.kubernetes.api.config

import java.nio.file.Files

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun KubernetesConfigurationHolder.updateConfiguration(content: String) {
    withContext(Dispatchers.IO) {
        Files.write(configurationPath, content.toByteArray())
    }
}
