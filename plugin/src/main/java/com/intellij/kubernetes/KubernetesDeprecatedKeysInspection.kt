/*
 * Reports deprecated keys in Kubernetes YAML, obtaining meta types through the package-level
 * lookup based on the problems holder.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.meta.impl.YamlDeprecatedKeysInspectionBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider

@Suppress("unused")
internal class KubernetesDeprecatedKeysInspection : YamlDeprecatedKeysInspectionBase() {
  override fun getMetaTypeProvider(holder: ProblemsHolder): YamlMetaTypeProvider? {
    // The qualified name is required here because an unqualified call would resolve to this member
    // and recurse.
    return com.intellij.kubernetes.getMetaTypeProvider(holder)
  }
}
