/*
 * Reference on a declared label value that resolves immediately to itself, making the value its
 * own target. Its key and value pair comes lazily from getObjectLabel.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.getObjectLabel
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.yaml.psi.YAMLScalar

class LabelValueSelfReference(targetLabelValue: YAMLScalar) :
        PsiReferenceBase.Immediate<YAMLScalar>(targetLabelValue, TextRange(0, targetLabelValue.textLength), targetLabelValue)
    , KubernetesLabelValueReference {

    override val label: Pair<String, String>? by lazy {
        getObjectLabel(element)
    }
}
