/*
 * Reports unknown YAML keys, using the shared Kubernetes lookup to choose the meta type provider
 * for the inspected file.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.meta.impl.YamlUnknownKeysInspectionBase

class KubernetesUnknownKeysInspection : YamlUnknownKeysInspectionBase() {

  override fun getMetaTypeProvider(holder: ProblemsHolder) = com.intellij.kubernetes.getMetaTypeProvider(holder)
}
