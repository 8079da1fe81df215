/*
 * Exposes the resolver's label-container lookup as a function from a target mapping to its label
 * entry or null.
 */
package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

private class TargetLabelContainerFinder(private val resolver: KubernetesResolver) : (YAMLMapping) -> YAMLKeyValue? {
  override fun invoke(target: YAMLMapping): YAMLKeyValue? =
    resolver.findTargetLabelContainer(target)
}
