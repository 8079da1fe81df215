package com.intellij.kubernetes.api

import io.kubernetes.client.util.KubeConfig
import java.io.File

/**
 * A [KubeConfig] whose current context, preferences and file can be set as properties.
 */
class KubeConfigEx(contexts: List<Any> = emptyList(),
                   clusters: List<Any> = emptyList(),
                   users: List<Any> = emptyList()) : KubeConfig(ArrayList(contexts), ArrayList(clusters), ArrayList(users)) {

  var context: String?
    get() = currentContext
    @JvmName("setContextName")
    set(value) {
      setContext(value)
    }

  var file: File? = null
    @JvmName("setConfigFile")
    set(value) {
      field = value
      setFile(value)
    }
}
