/*
 * Stores descriptions in one map under a single string key. A type's own description and each of
 * its fields' descriptions therefore sit side by side.
 */
package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType

/**
 * This class stores documentation descriptions keyed by type name and optional field name.
 */
class KubernetesDocumentationModel {

  fun getDescription(type: YamlMetaType, field: Field? = null): String? = descriptions[composeDocumentationKey(type, field)]

  /**
   * Storing again under the same type and field overwrites the earlier description.
   */
  fun storeDescription(description: String, type: YamlMetaType, field: Field? = null) {
    descriptions[composeDocumentationKey(type, field)] = description
  }

  /**
   * For type "Pod" with field "spec" the key is "Pod#spec". Without a field it is just "Pod".
   */
  private fun composeDocumentationKey(type: YamlMetaType, field: Field? = null): String =
    if (field != null) type.typeName + '#' + field.name
    else type.typeName

  private val descriptions = HashMap<String, String>()
}
