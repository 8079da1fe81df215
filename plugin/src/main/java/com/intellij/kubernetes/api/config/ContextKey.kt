/*
 * Identifies a context by name, config file URL and namespace, with data-class value equality.
 */
package com.intellij.kubernetes.api.config

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class ContextKey(val name: String, val configFileUrl: String, val namespace: String)
