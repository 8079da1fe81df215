/*
 * Represents a chart value path as a Helm object, named by its last path segment or "<root>" when
 * the path is empty. Its single declaration element is a POM target converted to PSI.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.pom.references.PomService
import com.intellij.psi.PsiElement

open class SimpleSearchableObject(protected val position: PathInChart) : SimpleHelmObject(position.objectPath.fullPath.lastOrNull() ?: "<root>") {

  protected open fun createPomTarget() = HelmValuePomTarget(this.name, position, isRenameable())

  override val declarationElements: Collection<PsiElement> get() = listOf(
    PomService.convertToPsi(position.chart.project, createPomTarget())
  )
}
