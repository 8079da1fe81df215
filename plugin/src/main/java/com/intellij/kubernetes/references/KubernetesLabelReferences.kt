package com.intellij.kubernetes.references

import com.intellij.psi.PsiReference

/**
 * A reference from a label value, of an object or of a selector; [label] is its name and value.
 */
interface KubernetesLabelValueReference : PsiReference {
  val label: Pair<String, String>?
}

/**
 * A reference from the key of a label, of an object or of a selector.
 */
interface KubernetesLabelKeyReference : PsiReference {
  val key: String
}
