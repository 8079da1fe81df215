/*
 * Stores a KubeConfig with kotlinx.serialization as six string elements, in a fixed order. The
 * lists and preferences are first turned into JSON text by the Kubernetes client's JSON helper and
 * saved inside those strings. deserialize collects all six strings and rejects incomplete input.
 * It then parses the JSON back, builds a Kubernetes client KubeConfig and wraps it with the file
 * URL. The element indices in serialize, deserialize and the descriptor must stay in the same
 * order.
 */
package com.intellij.kubernetes.api.serialize

import com.google.gson.reflect.TypeToken
import com.intellij.kubernetes.api.config.KubeConfig
import io.kubernetes.client.openapi.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object KubernetesConfigSerializer : KSerializer<KubeConfig> {
  /**
   * Every element is declared as String, including the lists, because they are stored as JSON
   * text.
   */
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("KubeConfig") {
    element<String>("fileUrl")
    element<String>("currentContext")
    element<String>("contexts")
    element<String>("clusters")
    element<String>("users")
    element<String>("preferences")
  }

  override fun serialize(encoder: Encoder, value: KubeConfig) {
    encoder.encodeStructure(descriptor) {
      encodeStringElement(descriptor, 0, value.fileUrl)
      // A null context is written as "", and deserialize skips setContext for an empty string, so
      // null comes back as no context.
      encodeStringElement(descriptor, 1, value.currentContext ?: "")
      
      // A null list is written as an empty JSON array rather than left out, so the element is
      // always present on decode.
      val contextsJson = JSON.serialize(value.contexts ?: emptyList<Any>())
      encodeStringElement(descriptor, 2, contextsJson)
      
      val clustersJson = JSON.serialize(value.clusters ?: emptyList<Any>())
      encodeStringElement(descriptor, 3, clustersJson)
      
      val usersJson = JSON.serialize(value.users ?: emptyList<Any>())
      encodeStringElement(descriptor, 4, usersJson)
      
      // Unlike the lists, null preferences become an empty string, which deserialize maps back to
      // null.
      val preferencesJson = value.preferences?.let { JSON.serialize(it) } ?: ""
      encodeStringElement(descriptor, 5, preferencesJson)
    }
  }

  override fun deserialize(decoder: Decoder): KubeConfig {
    var fileUrl: String? = null
    var currentContext: String? = null
    var contextsJson: String? = null
    var clustersJson: String? = null
    var usersJson: String? = null
    var preferencesJson: String? = null

    decoder.decodeStructure(descriptor) {
      while (true) {
        // Elements may arrive in any order, so each decoded string is stored by its index until
        // DECODE_DONE.
        when (val index = decodeElementIndex(descriptor)) {
          0 -> fileUrl = decodeStringElement(descriptor, 0)
          1 -> currentContext = decodeStringElement(descriptor, 1)
          2 -> contextsJson = decodeStringElement(descriptor, 2)
          3 -> clustersJson = decodeStringElement(descriptor, 3)
          4 -> usersJson = decodeStringElement(descriptor, 4)
          5 -> preferencesJson = decodeStringElement(descriptor, 5)
          CompositeDecoder.DECODE_DONE -> break
          else -> throw SerializationException("Unknown index $index in KubeConfig deserializer")
        }
      }
    }

    // Ensure all required fields are present
    if (listOf(fileUrl, currentContext, contextsJson, clustersJson, usersJson, preferencesJson).any { it == null }) {
      // Only absent elements fail here: an empty preferences or context string is non-null and
      // passes.
      throw SerializationException("Incomplete KubeConfig deserialization")
    }

    // Create client KubeConfig instance
    val listTypeToken = object : TypeToken<ArrayList<Any>>() {}.type
    // The TypeToken keeps the ArrayList<Any> generic type at runtime, so each list is parsed into
    // generic values rather than typed model classes.
    val contexts: ArrayList<Any> = JSON.deserialize(contextsJson!!, listTypeToken)
    val clusters: ArrayList<Any> = JSON.deserialize(clustersJson!!, listTypeToken)
    val users: ArrayList<Any> = JSON.deserialize(usersJson!!, listTypeToken)
    val preferences = if (preferencesJson!!.isNotEmpty()) JSON.deserialize<Any>(preferencesJson, Any::class.java) else null
    // Builds the client KubeConfig from the parsed lists, then sets the context and preferences on
    // it.
    val clientKubeConfig = io.kubernetes.client.util.KubeConfig(contexts, clusters, users).apply {
      if(!currentContext.isNullOrEmpty()) setContext(currentContext)
      setPreferences(preferences)
    }

    // fileUrl cannot be null here, because the check above has already rejected any missing
    // element.
    return KubeConfig(fileUrl!!, clientKubeConfig)
  }
}
