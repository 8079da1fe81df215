/*
 * Describes YAML key-values that getLabel recognises as labels, choosing the wording by the
 * location where the text is shown; any other element gets null.
 */
package com.intellij.kubernetes.references

import com.intellij.kubernetes.getLabel
import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.ElementDescriptionProvider
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageViewLongNameLocation
import com.intellij.usageView.UsageViewNodeTextLocation
import com.intellij.usageView.UsageViewTypeLocation
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * Provides element descriptions for kubernetes label keys
 */
class LabelKeyDescriptionProvider : ElementDescriptionProvider {

  override fun getElementDescription(element: PsiElement, location: ElementDescriptionLocation): String? {
    if (element !is YAMLKeyValue) {
      return null
    }
    // Only the label key is used, and the value half of the pair is discarded.
    val (key, _) = getLabel(element) ?: return null
    // For a key "app", a type location yields kubernetes object label key "app", a node text
    // location yields the file name, and any unlisted location yields just "app".
    return when (location) {
      is UsageViewTypeLocation -> "kubernetes object label key \"${key}\""
      is UsageViewLongNameLocation -> "label key \"${key}\""
      is UsageViewNodeTextLocation -> element.containingFile?.name
      else -> key
    }
  }

}
