/*
 * Wraps a label name and an optional value so that a metadata mapping can be searched for the
 * matching label declaration through a plain function call.
 */
package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

private class NavigationLabelDeclarationFinder(private val resolver: KubernetesResolver,
                                               private val labelName: String,
                                               private val labelValue: String?) : (YAMLMapping) -> YAMLKeyValue? {
  override fun invoke(metadataContainer: YAMLMapping): YAMLKeyValue? =
    resolver.findTargetLabelDeclaration(metadataContainer, labelName, labelValue)
}
