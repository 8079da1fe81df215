package com.intellij.kubernetes.helm.model

import com.intellij.ide.presentation.Presentation
import com.intellij.pom.Navigatable
import com.intellij.pom.PomRenameableTarget

/**
 * Declares a Helm value that no values file defines (a value Helm gives, a werf value): navigation
 * leads to the definitions that the value has in the charts, when it has some.
 */
@Presentation(typeName = "Value")
open class HelmValuePomTarget(private val name: String, val pathInChart: PathInChart, private val renameable: Boolean) : PomRenameableTarget<Any?> {
  override fun getName(): String = name

  override fun isValid(): Boolean = pathInChart.chart.baseDir.isValid

  override fun isWritable(): Boolean = renameable

  /**
   * The value is renamed where it is defined and used, by the rename of its definitions; the
   * target itself holds nothing to change.
   */
  override fun setName(newName: String): Any? = null

  private fun findNavigatable(): Navigatable? =
    resolveEffectiveObjects(pathInChart).asSequence().flatMap { it.definitionElements }.filterIsInstance<Navigatable>().firstOrNull()

  override fun navigate(requestFocus: Boolean) {
    findNavigatable()?.navigate(requestFocus)
  }

  override fun canNavigate(): Boolean = findNavigatable() != null

  override fun canNavigateToSource(): Boolean = canNavigate()

  override fun equals(other: Any?): Boolean =
    other is HelmValuePomTarget && other.javaClass == javaClass && other.name == name && other.pathInChart == pathInChart

  override fun hashCode(): Int = 31 * name.hashCode() + pathInChart.hashCode()
}
