/*
 * Keeps mappings whose resource kind text equals the given kind; mappings with no kind are
 * rejected.
 */
package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLMapping

private class ResourceKindFilter(private val resourceKind: String) : (YAMLMapping) -> Boolean {
  override fun invoke(yamlMapping: YAMLMapping): Boolean =
    yamlMapping.findK8sResourceKind()?.getEffectiveValueText() == resourceKind
}
