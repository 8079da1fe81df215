/*
 * Lets a strategic-merge patch entry be either a file path or an inline YAML patch, chosen by
 * scalar style. Block scalars count as inline content: they get no references, no validation, and
 * YAML as their language. getPatchType marks an injected YAML file as STRATEGIC_MERGE when its
 * context is a block scalar. Every other scalar falls through to the parent's file-reference
 * behavior.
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

class KustomizePatchStrategicMergeInlineOrReferenceType(typeName: String,
                                                        specInfo: SchemaSpecInfo?)
    :
        KustomizePatchStrategicMergeReferenceType(typeName, specInfo),
        KustomizeInlinePatchMixin
{
    // A block scalar holds patch text, not a path, so resolving it as a file reference would be
    // meaningless.
    override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference>
        = when (valueScalar) {
            is YAMLBlockScalar -> emptyArray()
            else -> super.getReferencesFromValue(valueScalar)
        }

    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        when (scalarValue) {
            is YAMLBlockScalar -> {}
            else -> super.validateScalarValue(scalarValue, holder)
        }
    }

    // Returns null when the injected YAML's context is not a block scalar, e.g. a plain or quoted
    // scalar.
    override fun getPatchType(injectedYaml: YAMLFile) =
        InlinePatchType.STRATEGIC_MERGE.takeIf { FileContextUtil.getFileContext(injectedYaml) is YAMLBlockScalar }

    // Null for non-block scalars, so only block scalars are given a language.
    override fun getLanguage(element: YAMLScalar): Language? =
        when (element) {
            is YAMLBlockScalar -> YAMLLanguage.INSTANCE
            else -> null
        }
}
