package com.intellij.kubernetes.model

import com.intellij.kubernetes.references.KubernetesMapResourceEntryReference
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * A value that names one key of a map object (a ConfigMap or a Secret).
 */
abstract class MapObjectKeyReferenceType(typeName: String) : YamlReferenceType(typeName, "string") {

  /**
   * The map object and the key that [value] names; null when the map object's name is not known.
   */
  abstract fun getTargetInfo(value: YAMLScalar): KubernetesMapResourceEntryReference.MapEntryInfo?
}
