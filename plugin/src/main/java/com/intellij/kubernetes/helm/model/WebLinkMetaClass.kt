/*
 * YAML meta type for string values that makes each value scalar one web reference over its
 * effective text, so the value acts as a link.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.openapi.paths.WebReference
import com.intellij.psi.PsiReference
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLScalar

open class WebLinkMetaClass(def: Definition): YamlReferenceType("string") {
    override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {
        return arrayOf(WebReference(valueScalar, valueScalar.getEffectiveText()))
    }
}
