package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.ContextKey
import kotlinx.serialization.Serializable

@Serializable
data class PersistedContextState(
  val name: String,
  val configFileUrl: String,
  /** default namespace of this context */
  val namespace: String,
  /** which namespace in IDE is explicitly selected if different from context default namespace */
  val selectedInIdeNamespace: String? = null
) {

  /**
   * Passing the context's own default namespace stores null, so only a differing IDE selection is
   * persisted.
   */
  constructor(contextKey: ContextKey, selectedInIdeNamespace: String? = null) : this(
    contextKey.name,
    contextKey.configFileUrl,
    contextKey.namespace,
    selectedInIdeNamespace.takeIf { it != contextKey.namespace }
  )

  /**
   * Falls back to the context default when no differing namespace was selected.
   */
  fun getSelectedInIdeNamespaceOrDefault(): String {
    return selectedInIdeNamespace ?: namespace
  }

  /**
   * The IDE-selected namespace is dropped; the key carries only the context default.
   */
  fun toContextKey(): ContextKey {
    return ContextKey(name, configFileUrl, namespace)
  }
}
