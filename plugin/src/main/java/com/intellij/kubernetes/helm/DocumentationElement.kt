/*
 * Light PSI element in the Go template language that wraps a HelmObject so its description can
 * serve as documentation. Two instances are equal when their objects share a name and
 * definitionElements. The hash uses only the name, which stays consistent with that equality.
 */
package com.intellij.kubernetes.helm

import com.goide.template.GoTemplateLanguage
import com.intellij.kubernetes.helm.model.HelmObject
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.light.LightElement

internal class DocumentationElement(manager: PsiManager, val def: HelmObject):
    LightElement(manager, GoTemplateLanguage.INSTANCE) {
  val documentation: String?
    get() = def.description

  override fun toString(): String = "DocumentationElement:GoTemplateModelDefinition:" + def.name

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing exact runtime classes keeps subclasses from being equal to this class.
    if (javaClass != other?.javaClass) return false
    other as DocumentationElement
    if (def.name != other.def.name) return false
    if (def.definitionElements != other.def.definitionElements) return false
    return true
  }

  override fun hashCode(): Int {
    return def.name.hashCode()
  }
}
