/*
 * Converts KubernetesContainerObject values to and from a kotlinx.serialization form. serialize
 * tags each value with a ContainerType, turns its container, parent pod and container status into
 * strings, and encodes them with the context as one SerializedObject. deserialize decodes that
 * same structure and uses the tag to choose which implementation to rebuild and how to parse the
 * container string. The two methods must stay in step, so every ContainerType needs a branch in
 * each of them.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.api.serialize.KubernetesContextSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer

class KubernetesObjectSerializer : KSerializer<KubernetesContainerObject> {

  override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("KubernetesObject", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: KubernetesContainerObject) {
    // The when is used as an expression and has no else branch, so a new subtype of
    // KubernetesContainerObject will not compile until it gets a branch here.
    val serialized = when (value) {
      is KubernetesInitContainerObjectImpl -> SerializedObject(
          ContainerType.INIT,
          serialize(value.container),
          serialize(value.parentPod),
          serialize(value.containerStatus),
          value.context)
      is KubernetesContainerObjectImpl -> SerializedObject(
          ContainerType.REGULAR,
          serialize(value.container),
          serialize(value.parentPod),
          serialize(value.containerStatus),
          value.context)
      is KubernetesEphemeralContainerObjectImpl -> SerializedObject(
          ContainerType.EPHEMERAL,
          serialize(value.container),
          serialize(value.parentPod),
          serialize(value.containerStatus),
          value.context)
      // event objects carry no container, pod or status payload
      is KubernetesEventContainerObject -> SerializedObject(
          ContainerType.EVENT,
          "",
          "",
          "",
          value.context)
    }
    encoder.encodeSerializableValue(serializer<SerializedObject>(), serialized)
  }

  override fun deserialize(decoder: Decoder): KubernetesContainerObject {
    // If the decoder yields null, the !! operator throws a NullPointerException instead of
    // producing a fallback object.
    val serialized = decoder.decodeNullableSerializableValue(serializer<SerializedObject>())!!
    return when (serialized.type) {
      ContainerType.REGULAR ->
        KubernetesContainerObjectImpl(
            deserializeToV1Container(serialized.containerV1String),
            deserializeToV1ContainerStatus(serialized.containerV1StatusString),
            deserializeToV1Pod(serialized.podV1String),
            serialized.context)

      ContainerType.INIT ->
        KubernetesInitContainerObjectImpl(
            deserializeToV1Container(serialized.containerV1String),
            deserializeToV1ContainerStatus(serialized.containerV1StatusString),
            deserializeToV1Pod(serialized.podV1String),
            serialized.context)

      // The ephemeral container string is parsed by its own decoder, so this tag must match the
      // branch in serialize that produced it.
      ContainerType.EPHEMERAL ->
        KubernetesEphemeralContainerObjectImpl(
            deserializeToV1EphemeralContainer(serialized.containerV1String),
            deserializeToV1ContainerStatus(serialized.containerV1StatusString),
            deserializeToV1Pod(serialized.podV1String),
            serialized.context)

      // The three payload strings are empty for EVENT and are ignored here, so only the context is
      // restored.
      ContainerType.EVENT -> KubernetesEventContainerObject(serialized.context)
    }
  }

  /**
   * This shape holds the three payloads as plain strings and encodes the context through
   * KubernetesContextSerializer.
   */
  @Serializable
  private data class SerializedObject(
    val type: ContainerType,
    val containerV1String: String,
    val podV1String: String,
    val containerV1StatusString: String,
    @kotlinx.serialization.Serializable(with = KubernetesContextSerializer::class)
    val context: Context)

  @Serializable
  private enum class ContainerType {
    /**
     * By default kotlinx.serialization writes enum entries by name, so renaming an entry breaks
     * decoding of data written earlier.
     */
    REGULAR, INIT, EPHEMERAL, EVENT
  }
}
