package com.intellij.kubernetes.api

import kotlinx.serialization.Serializable

/**
 * A context as stored by earlier versions: its name only. Read once and turned into a [Context]
 * of the loaded configuration.
 */
@Serializable
data class RawContext(val name: String)
