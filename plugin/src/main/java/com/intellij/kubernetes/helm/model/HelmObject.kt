package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.psi.PsiElement

/**
 * An object of the Helm value tree of a chart (`.Values.image.tag`, `.Chart.Name`, `.Release`, a
 * template function): its children by name and the PSI elements that define it (keys of values
 * files), declare it (a POM target when nothing defines it) or go with it (renamed together).
 */
interface HelmObject {
  val name: String

  /**
   * The names of the children, for completion.
   */
  val names: Set<String>

  val description: String? get() = null

  val definitionElements: Collection<PsiElement> get() = emptyList()

  val declarationElements: Collection<PsiElement> get() = emptyList()

  val secondaryElements: Collection<PsiElement> get() = emptyList()

  /**
   * Whether a use of the object without a definition in a values file is a problem.
   */
  val mustHaveValueDefinition: Boolean get() = false

  fun isFunction(): Boolean = false

  fun isRequired(): Boolean = false

  fun isDeprecated(): Boolean = false

  /**
   * Whether a parent chart may override the object (values) or it stays in its own chart.
   */
  fun isOverridable(): Boolean = false

  fun isRenameable(): Boolean = false

  fun findChildObject(name: String): HelmObject?
}

/**
 * An object that stands for a whole chart.
 */
interface ChartPointingObject {
  val chart: Chart
}
