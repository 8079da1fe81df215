/*
 * Describes a map-like resource by its kind and the keys of its plain and encoded data sections.
 * It also lists a section's entries, giving an empty list when the section is absent or not a
 * mapping.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.findKeyValue
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

interface InSourcesMapResourceDataAdapter {

  val resourceKind: String
  val stringDataKey: String
  val binaryOrEncodedDataKey: String

  fun findMappingKeyValues(value: YAMLMapping, mapping: String): Collection<YAMLKeyValue> =
    value.findKeyValue(mapping)
      ?.let { it.value as? YAMLMapping }
      ?.keyValues
    ?: listOf()
}
