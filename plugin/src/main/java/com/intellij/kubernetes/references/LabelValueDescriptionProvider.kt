/*
 * Builds the text that usage views show for a Kubernetes label value. A YAML scalar that
 * getObjectLabel maps to a name/value pair gets a description chosen by the requested location.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.getObjectLabel
import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.ElementDescriptionProvider
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageViewLongNameLocation
import com.intellij.usageView.UsageViewNodeTextLocation
import com.intellij.usageView.UsageViewTypeLocation
import org.jetbrains.yaml.psi.YAMLScalar

class LabelValueDescriptionProvider : ElementDescriptionProvider {

  override fun getElementDescription(element: PsiElement, location: ElementDescriptionLocation): String? {
    if (element !is YAMLScalar) return null
    // Non-scalars and scalars with no label pair give null. Node text names the containing file,
    // not the label. Any other location gets just the value.
    return getObjectLabel(element)?.let { (name, value) ->
      when (location) {
        is UsageViewTypeLocation -> "kubernetes object label \"${name}: ${value}\""
        is UsageViewLongNameLocation -> "label \"${name}: ${value}\""
        is UsageViewNodeTextLocation -> element.containingFile?.name
        else -> value
      }
    }
  }
}
