package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.model.YamlMetaType
import kotlin.math.abs

interface KubernetesModelDefinition {
  /**
   * Null for definitions built without spec information, such as KubernetesLabelContainer.
   */
  val specInfo: ModelData.SpecInfo?

  val applicableResources: Set<ResourceIdentity>
}

val KubernetesModelDefinition.shortName: String
  get() {
    // The cast throws ClassCastException if the receiver is not a YamlMetaType.
    val typeName = (this as YamlMetaType).typeName
    val tokens = typeName.split('.')
    // Keeps the text after the last dot, e.g. "io.k8s.api.core.v1.Pod" gives "Pod"; a name without
    // dots is returned whole.
    return tokens.last()
  }

/**
 * The last segment of a Kubernetes type name, e.g. "EnvVar"; null for a type that is no Kubernetes definition.
 */
fun getShortKubernetesTypeName(type: YamlMetaType): String? = (type as? KubernetesModelDefinition)?.shortName

/**
 * The short Kubernetes type name, else the type's own display name.
 */
fun getShortDisplayName(type: YamlMetaType): String = getShortKubernetesTypeName(type) ?: type.displayName

/**
 * Two floats count as equal when they differ by less than 0.00001.
 */
internal fun Float.areEqual(other: Float) = abs(this - other) < 0.00001f

// Paths containing "." or ".." segments are treated as local file system references
internal fun isSurelyLocalPath(kustomizationPath: String): Boolean {
  val tokenizedPath = kustomizationPath.split('/', '\\')
  if (tokenizedPath.contains("..")) return true
  if (tokenizedPath.contains(".")) return true
  return false
}
