/*
 * Lets the strategic merge reference value also be an inline patch written as a YAML block scalar.
 * Block scalars get YAML injected through getLanguage, and getPatchType marks the injected file as
 * a strategic merge patch. They also get no file references or file checks. Plain scalars keep the
 * inherited file-path behaviour.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.Language
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.FileContextUtil
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.psi.YAMLBlockScalar
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLScalar

class KustomizePatchStrategicMergeInlineOrReferenceType(typeName: String, specInfo: ModelData.SpecInfo?)
  : KustomizePatchStrategicMergeReferenceType(typeName, specInfo), KustomizeInlinePatchMixin {

  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<out PsiReference> {
    return when (valueScalar) {
      is YAMLBlockScalar -> PsiReference.EMPTY_ARRAY
      else -> super.getReferencesFromValue(valueScalar)
    }
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    if (scalarValue !is YAMLBlockScalar) super.validateScalarValue(scalarValue, holder)
  }

  override fun getPatchType(injectedYaml: YAMLFile): InlinePatchType? {
    // getFileContext returns the host of the injected YAML, and only a block-scalar host counts as
    // an inline patch.
    return when (FileContextUtil.getFileContext(injectedYaml)) {
      is YAMLBlockScalar -> InlinePatchType.STRATEGIC_MERGE
      else -> null
    }
  }

  override fun getLanguage(element: YAMLScalar): Language? = (element as? YAMLBlockScalar)?.let { YAMLLanguage.INSTANCE }
}
