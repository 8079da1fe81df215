/*
 * Holds the persisted context states as one serializable value.
 */
package com.intellij.kubernetes.api

import kotlinx.serialization.Serializable

/**
 * The custom serializer, not generated code, handles this class's stored form.
 */
@Serializable(with = PersistentStateSerializer::class)
data class PersistentState(val configuredContextKeys: Set<PersistedContextState> = emptySet())
