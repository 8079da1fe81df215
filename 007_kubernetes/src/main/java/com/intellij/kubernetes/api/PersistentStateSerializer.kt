/*
 * Converts PersistentState to and from a private serializable data class that holds a set of
 * ContextKey values. Writing always uses this current shape. Reading from JSON first inspects the
 * raw object, then either decodes the current shape or rebuilds keys from a legacy
 * configuredContexts array. Any failure other than cancellation while reading yields an empty
 * state.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.ContextKey
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.CancellationException

object PersistentStateSerializer : KSerializer<PersistentState> {
  @Serializable
  private data class PersistentStateData(
    val configuredContextKeys: Set<ContextKey> = emptySet()
  )

  private val delegate = PersistentStateData.serializer()

  /**
   * Reusing the delegate's descriptor keeps the declared schema identical to what serialize
   * writes.
   */
  override val descriptor: SerialDescriptor = delegate.descriptor

  override fun serialize(encoder: Encoder, value: PersistentState) {
    encoder.encodeSerializableValue(delegate, PersistentStateData(value.configuredContextKeys))
  }

  override fun deserialize(decoder: Decoder): PersistentState {
    try {
      // Non-JSON decoders cannot be inspected as a tree, so they read the current shape directly
      // with no legacy fallback.
      val jsonDecoder = decoder as? JsonDecoder
                        ?: return PersistentState(decoder.decodeSerializableValue(delegate).configuredContextKeys)

      // A JSON value that is not an object, such as an array, gives an empty state rather than an
      // error.
      val jsonElement = jsonDecoder.decodeJsonElement() as? JsonObject
                        ?: return PersistentState()

      // The presence of this key selects the current format even when its set is empty; any other
      // object is treated as legacy.
      if (jsonElement.containsKey("configuredContextKeys")) {
        val data = jsonDecoder.json.decodeFromJsonElement(delegate, jsonElement)
        return PersistentState(data.configuredContextKeys)
      }

      return migrateLegacyState(jsonElement)
    }
    catch (e: CancellationException) {
      // Rethrown so that coroutine cancellation is not swallowed by the generic fallback below.
      throw e
    }
    catch (e: Exception) {
      LOG.warn("Failed to deserialize PersistentState, falling back to empty state. User will need to re-select K8s contexts.", e)
      return PersistentState()
    }
  }

  @ApiStatus.ScheduledForRemoval
  @Deprecated("Legacy migration from old PersistentState format, remove after 2027.1")
  private fun migrateLegacyState(obj: JsonObject): PersistentState {
    @Suppress("DEPRECATION")
    val configuredContextsArray = try { obj["configuredContexts"]?.jsonArray } catch (e: IllegalArgumentException) { null }
                                  ?: return PersistentState()

    val keys = configuredContextsArray.mapNotNull { element ->
      val ctx = element as? JsonObject ?: return@mapNotNull null
      // Entries without a name or kubeConfigUrl string are dropped, and toSet collapses
      // duplicates.
      val name = ctx["name"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
      val kubeConfigUrl = ctx["kubeConfigUrl"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
      // For example, {"name":"a","kubeConfigUrl":"u"} becomes ContextKey(a, u, "default").
      val namespace = ctx["namespace"]?.jsonPrimitive?.contentOrNull
                      ?: ctx["originalNamespace"]?.jsonPrimitive?.contentOrNull
                      ?: "default"

      ContextKey(name = name, kubeConfigUrl = kubeConfigUrl, namespace = namespace)
    }.toSet()

    if (keys.isNotEmpty()) {
      LOG.info("Migrated ${keys.size} context keys from legacy PersistentState format")
    }
    return PersistentState(configuredContextKeys = keys)
  }
}
