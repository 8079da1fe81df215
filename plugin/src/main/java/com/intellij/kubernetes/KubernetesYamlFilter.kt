/*
 * Wraps isKubernetesYaml as a function object that can be passed as a file filter.
 */
package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLFile

private object KubernetesYamlFilter : (YAMLFile) -> Boolean {
  override fun invoke(it: YAMLFile) = isKubernetesYaml(it)
}
