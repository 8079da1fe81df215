/*
 * Expands one top-level mapping into the mappings to search: the mapping itself, plus each mapping
 * item of "items" when the mapping is a List resource.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.model.ResourceIdentity
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLValue

private object MappingExpander : (YAMLMapping) -> Sequence<YAMLMapping> {
  override fun invoke(mapping: YAMLMapping): Sequence<YAMLMapping> {
    val base = listOf(mapping).asSequence()
    if (mapping.getK8sResourceId() != ResourceIdentity.LIST_ID) return base
    // a List resource also yields the mappings of its "items"
    val items = mapping.getSubValue<YAMLValue>(listOf("items"))
    // If "items" is missing or is not a sequence, only the mapping itself comes back. Items that
    // are not mappings are dropped.
    return (items as? YAMLSequence)?.let {
      base + it.items.asSequence().mapNotNull { it.value }.mapNotNull { it as? YAMLMapping }
    } ?: base
  }
}
