/*
 * Converts a Context to and from a flat structure of eight string elements for
 * kotlinx.serialization. The cluster, user, context value and preferences maps travel as JSON text
 * made and parsed by the Kubernetes client's JSON helper, so the outer format only ever sees
 * strings. Decoding accepts elements in any order, requires the first six, and fills in defaults
 * for preferences and the current namespace.
 */
package com.intellij.kubernetes.api.serialize

import com.google.gson.reflect.TypeToken
import com.intellij.kubernetes.api.config.Context
import io.kubernetes.client.openapi.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object KubernetesContextSerializer : KSerializer<Context> {

  /**
   * Element order here fixes the indices 0 to 7 that serialize and deserialize use by number, so
   * reordering entries without changing both methods would mix up fields.
   */
  override val descriptor = buildClassSerialDescriptor("Context") {
    element<String>("kubeConfigUrl")
    element<String>("namespace")
    element<String>("name")
    element<String>("cluster")
    element<String>("user")
    element<String>("contextValue")
    // Declared as a nullable string, but serialize writes index 6 on every call, using an empty
    // string when the context has no preferences.
    element<String?>("preferences", isOptional = false)
    element<String>("currentNamespace", isOptional = true)
  }

  override fun serialize(encoder: Encoder, value: Context) {
    encoder.encodeStructure(descriptor) {
      encodeStringElement(descriptor, 0, value.kubeConfigUrl)
      encodeStringElement(descriptor, 1, value.namespace)
      encodeStringElement(descriptor, 2, value.name)
      // Each nested map is written as one JSON string element rather than as a nested structure.
      encodeStringElement(descriptor, 3, JSON.serialize(value.cluster))
      encodeStringElement(descriptor, 4, JSON.serialize(value.user))
      encodeStringElement(descriptor, 5, JSON.serialize(value.contextValue))
      // Null preferences become an empty string, and deserialize turns an empty or absent value
      // back into null.
      encodeStringElement(descriptor, 6, value.preferences
        ?.let { JSON.serialize(it) }
        ?: "")
      encodeStringElement(descriptor, 7, value.currentNamespace)
    }
  }

  override fun deserialize(decoder: Decoder): Context {
    return decoder.decodeStructure(descriptor) {
      var kubeConfigUrl: String? = null
      var namespace: String? = null
      var name: String? = null
      var clusterJson: String? = null
      var userJson: String? = null
      var contextValueJson: String? = null
      var preferencesJson: String? = null
      var currentNamespace: String? = null

      // Indices arrive as the format reports them, so fields may come in any order, and a repeated
      // index overwrites the earlier value.
      while (true) {
        when (val index = decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> kubeConfigUrl = decodeStringElement(descriptor, 0)
          1 -> namespace = decodeStringElement(descriptor, 1)
          2 -> name = decodeStringElement(descriptor, 2)
          3 -> clusterJson = decodeStringElement(descriptor, 3)
          4 -> userJson = decodeStringElement(descriptor, 4)
          5 -> contextValueJson = decodeStringElement(descriptor, 5)
          6 -> preferencesJson = decodeStringElement(descriptor, 6)
          7 -> currentNamespace = decodeStringElement(descriptor, 7)
          else -> throw SerializationException("Unknown index $index")
        }
      }

      // Check for incomplete deserialization
      if (listOf(kubeConfigUrl, namespace, name, clusterJson, userJson, contextValueJson).any { it == null }) {
        // Raised when any of the first six elements never appeared, while preferences and
        // currentNamespace may be missing.
        throw SerializationException("Incomplete Context deserialization: missing required fields")
      }

      // Deserialize the JSON strings into maps using kubernetes client
      val typeToken = object : TypeToken<Map<String, Any>>() {}.type
      // The Gson TypeToken carries the full Map<String, Any> type into the parser instead of an
      // erased raw type.
      val clusterMap: Map<String, Any> = JSON.deserialize(clusterJson, typeToken)
      val userMap: Map<String, Any> = JSON.deserialize(userJson, typeToken)
      val contextValueMap: Map<String, Any> = JSON.deserialize(contextValueJson, typeToken)
      // An empty string here is the marker serialize writes for missing preferences.
      val preferencesMap: Map<String, Any>? =
        if (!preferencesJson.isNullOrEmpty()) JSON.deserialize(preferencesJson, typeToken)
        else null

      // currentNamespace is set on the built object rather than passed to the constructor, and
      // falls back to namespace when absent; for example, a context stored with namespace
      // "default" and no currentNamespace reads back with currentNamespace "default".
      Context(
        kubeConfigUrl = kubeConfigUrl!!,
        namespace = namespace!!,
        name = name!!,
        contextValue = contextValueMap,
        cluster = clusterMap,
        user = userMap,
        preferences = preferencesMap
      ).also { context ->
        context.currentNamespace = currentNamespace ?: namespace!!
      }
    }
  }
}
