/*
 * Tests whether a key-value pair holds a mapping whose labels match the declared labels; a null or
 * non-mapping value gives false.
 */
package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

private class DeclaredLabelsMatcher(private val declaredLabels: YAMLMapping) : (YAMLKeyValue) -> Boolean {
  override fun invoke(it: YAMLKeyValue) = it.value?.let { value ->
    value is YAMLMapping && labelsMatch(value, declaredLabels) 
  } ?: false
}
