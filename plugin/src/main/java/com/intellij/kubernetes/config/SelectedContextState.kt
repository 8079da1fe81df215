/*
 * Persists the selected Kubernetes context as three nullable strings and turns them back into a
 * `ContextKey`.
 */
package com.intellij.kubernetes.config

import com.intellij.kubernetes.api.config.ContextKey
import com.intellij.openapi.components.BaseState

internal class SelectedContextState() : BaseState() {

  constructor(contextKey: ContextKey) : this() {
    name = contextKey.name
    configFileUrl = contextKey.configFileUrl
    namespace = contextKey.namespace
  }

  var name: String? by string()
  var configFileUrl: String? by string()
  var namespace:String? by string()

  /**
   * Returns null unless both name and config file URL were stored, because the key cannot be built
   * without them.
   */
  fun toContextKey(): ContextKey? {
    val name = name ?: return null
    val configFileUrl = configFileUrl ?: return null
    // when it is not specified, it defaults to "default" namespace
    val namespace = namespace ?: "default"
    return ContextKey(name, configFileUrl, namespace)
  }
}
