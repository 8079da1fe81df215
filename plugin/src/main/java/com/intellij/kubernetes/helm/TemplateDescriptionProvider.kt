/*
 * Describes string literals that define a template for the usage view. Depending on the location,
 * it gives the kind, a quoted long name, the containing file name, or the bare template name.
 */
package com.intellij.kubernetes.helm

import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.ElementDescriptionProvider
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageViewLongNameLocation
import com.intellij.usageView.UsageViewNodeTextLocation
import com.intellij.usageView.UsageViewTypeLocation

class TemplateDescriptionProvider : ElementDescriptionProvider {

  override fun getElementDescription(element: PsiElement, location: ElementDescriptionLocation): String? {
    // Any other element gets null.
    if (element is GoTemplateStringLiteral && getTemplateDefinition(element) != null) {
      val templateName = getStringFromStringLiteral(element)
      return when {
        location is UsageViewTypeLocation -> "template"
        location is UsageViewLongNameLocation -> "template '$templateName'"
        // The node text is the containing file's name, or null when the literal has no containing
        // file.
        location is UsageViewNodeTextLocation -> element.containingFile?.name
        else -> templateName
      }
    } else {
      return null
    }
  }
}
