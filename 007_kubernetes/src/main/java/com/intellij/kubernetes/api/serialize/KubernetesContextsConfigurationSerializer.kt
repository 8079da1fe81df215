/*
 * Converts a ContextsConfiguration to and from a two-element structure: an optional current
 * context key and a map from strings to KubeConfig values. Decoding reads elements in whatever
 * order the format reports them. It substitutes null for a missing key and an empty map for
 * missing configs.
 */
package com.intellij.kubernetes.api.serialize

import com.intellij.kubernetes.api.config.ContextKey
import com.intellij.kubernetes.api.config.ContextsConfiguration
import com.intellij.kubernetes.api.config.KubeConfig
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object KubernetesContextsConfigurationSerializer : KSerializer<ContextsConfiguration> {

  /**
   * One map serializer instance supplies the element descriptor and handles both directions,
   * passing each KubeConfig value to KubernetesConfigSerializer so the schema and the data stay in
   * step.
   */
  private val mapSerializer = MapSerializer(String.serializer(), KubernetesConfigSerializer)

  override val descriptor = buildClassSerialDescriptor("ContextsConfiguration") {
    // Marked optional so input without a current context still decodes, and the key value itself
    // may be null.
    element("currentContextKey", ContextKey.serializer().descriptor, isOptional = true)
    element("kubeConfigs", mapSerializer.descriptor)
  }

  override fun serialize(encoder: Encoder, value: ContextsConfiguration) {
    encoder.encodeStructure(descriptor) {
      // A null current key is written through the nullable path instead of being skipped.
      encodeNullableSerializableElement(descriptor, 0, ContextKey.serializer(), value.currentContextKey)
      encodeSerializableElement(descriptor, 1, mapSerializer, value.kubeConfigs)
    }
  }

  override fun deserialize(decoder: Decoder): ContextsConfiguration {
    return decoder.decodeStructure(descriptor) {
      var currentContextKey: ContextKey? = null
      var kubeConfigs: Map<String, KubeConfig>? = null

      while (true) {
        when (val index = decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          // Index 0 uses the nullable decoder to match how serialize writes it.
          0 -> currentContextKey = decodeNullableSerializableElement(descriptor, 0, ContextKey.serializer())
          // If the format never reports index 1, kubeConfigs stays null and is replaced by an
          // empty map when the result is built.
          1 -> kubeConfigs = decodeSerializableElement(descriptor, 1, mapSerializer)
          else -> throw SerializationException("Unknown index $index")
        }
      }

      // Provide default values if missing
      ContextsConfiguration(
        currentContextKey = currentContextKey,
        kubeConfigs = kubeConfigs ?: emptyMap()
      )
    }
  }
}
