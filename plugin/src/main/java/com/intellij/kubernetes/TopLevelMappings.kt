/*
 * Yields the top-level mapping of each document in a YAML file, skipping documents that have none.
 */
package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

private object TopLevelMappings : (YAMLFile) -> Sequence<YAMLMapping> {
  override fun invoke(it: YAMLFile) = it.documents.mapNotNull { it.getTopLevelMapping() }.asSequence()
}
