/*
 * Accepts a mapping whose object name value equals the given name; a mapping with no name never
 * matches.
 */
package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLMapping

private class ResourceObjectNameMatcher(private val name: String) : (YAMLMapping) -> Boolean {
  override fun invoke(it: YAMLMapping) = it.findK8sResourceObjectName()?.let { it.getEffectiveValueText() } == name
}
