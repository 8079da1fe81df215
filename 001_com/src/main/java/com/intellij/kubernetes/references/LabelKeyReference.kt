/*
 * Reference on a label key that resolves immediately to its own key-value and covers the key's
 * text. It exposes the trimmed key, computed lazily.
 */
package com.intellij.kubernetes.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.yaml.psi.YAMLKeyValue

class LabelKeyReference(declaredLabel: YAMLKeyValue)
    : PsiReferenceBase.Immediate<YAMLKeyValue>(declaredLabel, TextRange(0, declaredLabel.keyText.length), declaredLabel)
    , KubernetesLabelKeyReference {

    override val key: String by lazy {
        element.keyText.trim()
    }
}
