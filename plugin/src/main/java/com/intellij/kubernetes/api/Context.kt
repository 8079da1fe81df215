package com.intellij.kubernetes.api

import com.google.gson.reflect.TypeToken
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import io.kubernetes.client.openapi.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import java.util.EnumMap
import java.util.Objects

/**
 * A context of a kubeconfig file: its name, the url of the file that defines it and the
 * `cluster`, `context` and `user` definitions it refers to.
 *
 * Identity is the name, the kubeconfig url, the original namespace and the cluster path;
 * [currentNamespace] takes no part in it, so a context keeps its place in maps and sets while
 * the namespace changes. A null [currentNamespace] stands for all namespaces.
 */
@Serializable(with = ContextSerializer::class)
class Context(val name: String,
              val kubeConfigUrl: String,
              val definitions: EnumMap<KubeConfigEntity, Map<Any, Any?>?>) : Comparable<Context> {

  /**
   * The namespace given in the `context` definition, null if none is given.
   */
  val originalNamespace: String?
    get() = definitions[KubeConfigEntity.Contexts]?.getAsNonBlankStringSafely("namespace")

  val originalNamespaceOrDefault: String?
    get() = originalNamespace ?: DEFAULT_NAMESPACE

  /**
   * The path of the cluster server url, e.g. `/k8s` for `https://host:6443/k8s`, null if it has none.
   */
  val clusterPath: String?
    get() = definitions[KubeConfigEntity.Clusters]?.getAsNonBlankStringSafely("server")?.toPath()

  @Volatile
  var currentNamespace: String? = originalNamespaceOrDefault

  /**
   * Resolved on every access, so it is null while the url matches no file.
   */
  val kubeConfigFile: VirtualFile?
    get() = VirtualFileManager.getInstance().findFileByUrl(kubeConfigUrl)

  override fun compareTo(other: Context): Int = contextComparator.compare(this, other)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Context) return false
    return name == other.name
           && kubeConfigUrl == other.kubeConfigUrl
           && originalNamespace == other.originalNamespace
           && clusterPath == other.clusterPath
  }

  override fun hashCode(): Int = Objects.hash(name, kubeConfigUrl, originalNamespace, clusterPath)

  override fun toString(): String =
    "Context(name=$name, kubeConfigUrl=$kubeConfigUrl, originalNamespace=$originalNamespace, currentNamespace=$currentNamespace)"

  companion object {
    const val DEFAULT_NAMESPACE = "default"
  }
}

/**
 * Keeps the definitions as JSON text, so any format only needs to carry plain strings.
 */
internal object ContextSerializer : KSerializer<Context> {
  private val json = JSON()
  private val mapType = object : TypeToken<Map<Any, Any?>>() {}.type

  override val descriptor = buildClassSerialDescriptor("Context") {
    element<String>("name")
    element<String>("kubeConfigUrl")
    element<String>("definitions")
    element<String?>("currentNamespace", isOptional = true)
  }

  override fun serialize(encoder: Encoder, value: Context) {
    encoder.encodeStructure(descriptor) {
      encodeStringElement(descriptor, 0, value.name)
      encodeStringElement(descriptor, 1, value.kubeConfigUrl)
      encodeStringElement(descriptor, 2, json.serialize(value.definitions.mapKeys { it.key.name }))
      encodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, value.currentNamespace)
    }
  }

  override fun deserialize(decoder: Decoder): Context {
    return decoder.decodeStructure(descriptor) {
      var name: String? = null
      var kubeConfigUrl: String? = null
      var definitionsJson: String? = null
      var currentNamespace: String? = null
      var hasCurrentNamespace = false
      while (true) {
        when (val index = decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> name = decodeStringElement(descriptor, 0)
          1 -> kubeConfigUrl = decodeStringElement(descriptor, 1)
          2 -> definitionsJson = decodeStringElement(descriptor, 2)
          3 -> {
            currentNamespace = decodeNullableSerializableElement(descriptor, 3, String.serializer().nullable)
            hasCurrentNamespace = true
          }
          else -> throw SerializationException("Unknown index $index")
        }
      }
      if (name == null || kubeConfigUrl == null || definitionsJson == null) {
        throw SerializationException("Incomplete Context deserialization: missing required fields")
      }
      val stored: Map<String, Map<Any, Any?>?> = json.deserialize(definitionsJson,
        object : TypeToken<Map<String, Map<Any, Any?>?>>() {}.type)
      val definitions = EnumMap<KubeConfigEntity, Map<Any, Any?>?>(KubeConfigEntity::class.java)
      stored.forEach { (key, value) ->
        KubeConfigEntity.entries.firstOrNull { it.name == key }?.let { definitions[it] = value }
      }
      Context(name, kubeConfigUrl, definitions).also { context ->
        if (hasCurrentNamespace) context.currentNamespace = currentNamespace
      }
    }
  }
}
