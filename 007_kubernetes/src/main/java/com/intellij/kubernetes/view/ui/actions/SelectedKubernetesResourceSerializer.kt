/*
 * Converts a SelectedKubernetesResource to and from a flat serializable form for
 * kotlinx.serialization. Encoding turns the resource kind and the optional selected value into
 * their split-API serialized forms. Decoding reverses this, resolving the kind first because the
 * selected value is rebuilt against it.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.splitApi.KubernetesEntityKind
import com.intellij.kubernetes.splitApi.SerializedKubernetesObject
import com.intellij.kubernetes.splitApi.deserializeWithEntity
import com.intellij.kubernetes.splitApi.serialize
import com.intellij.kubernetes.splitApi.toEntityOrNull
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal class SelectedKubernetesResourceSerializer : KSerializer<SelectedKubernetesResource> {

  override val descriptor = PrimitiveSerialDescriptor("SelectedKubernetesResource", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: SelectedKubernetesResource) {
    val serializableValue = with(value) {
      // A null selectedValue stays null instead of being serialized.
      SerializableSelectedKubernetesResource(serialize(resourceKind), selectedAll, selectedValue?.let { serialize(it) })
    }
    encoder.encodeSerializableValue(SerializableSelectedKubernetesResource.serializer(), serializableValue)
  }

  override fun deserialize(decoder: Decoder): SelectedKubernetesResource {
    val serializableValue = decoder.decodeSerializableValue(SerializableSelectedKubernetesResource.serializer())
    // A kind that toEntityOrNull cannot map back stops decoding with an IllegalStateException
    // naming the raw value.
    val resourceKind = toEntityOrNull(serializableValue.resourceKind) ?: error("Unknown resource kind: ${serializableValue.resourceKind}")
    // The selected value is deserialized with the resolved kind, so it is read only after the kind
    // lookup succeeds.
    return SelectedKubernetesResource(
      resourceKind = resourceKind,
      selectedAll = serializableValue.selectedAll,
      selectedValue = serializableValue.selectedValue?.let { deserializeWithEntity(it, resourceKind) }
    )
  }

  /**
   * Wire shape shared by both methods; its generated serializer encodes the actual fields.
   */
  @Serializable
  private data class SerializableSelectedKubernetesResource(val resourceKind: KubernetesEntityKind, val selectedAll: Boolean, val selectedValue: SerializedKubernetesObject?)

}
