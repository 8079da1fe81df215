/*
 * Kubernetes resource reference that also accepts directories. It checks a value only when its
 * text is surely a local path, and the parent class does the actual checking.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import org.jetbrains.yaml.psi.YAMLScalar

internal class KustomizeK8sResourceOrDirReferenceType(typeName: String, specInfo: ModelData.SpecInfo?) : KustomizeK8sResourceReferenceType(typeName, specInfo, acceptDirectories = true) {
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val effectiveText = scalarValue.getEffectiveText()
    // Non-local references, such as remote URLs, skip the parent's resource checks.
    if (!isSurelyLocalPath(effectiveText)) return

    super.validateScalarValue(scalarValue, holder)
  }
}
