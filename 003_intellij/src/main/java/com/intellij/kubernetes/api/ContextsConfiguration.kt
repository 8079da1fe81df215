/*
 * Holds a map of contexts plus an optional name of the current context.
 */
package com.intellij.kubernetes.api

data class ContextsConfiguration(
  val contexts: Map<String, Context>,
  val currentContextName: String?
)
