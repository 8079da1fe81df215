/*
 * Decides whether a rename of a PSI element must be blocked, returning true to block. Only
 * YAMLKeyValue and PomTargetPsiElement are checked, and every other element or null may be
 * renamed. A checked element is blocked when its file is a chart file, or when the object resolved
 * from its chart path is not renameable.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.Chart.Companion.isChartFile
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.kubernetes.helm.model.resolveEffectiveObjects
import com.intellij.openapi.util.Condition
import com.intellij.pom.PomTargetPsiElement
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLKeyValue

class ChartsYamlRenamePreventer : Condition<PsiElement> {
  /**
   * @return true if the rename should be prevented
   */
  override fun value(t: PsiElement?): Boolean {
    if (t == null ||
        t !is YAMLKeyValue && t !is PomTargetPsiElement) {
      // only YAMLKeyValue and PomTargetPsiElement elements are checked
      return false
    }

    // never rename directories / values.yaml / chart.yaml

    return isChartFile(t.getVfsFile()) || !isRenameable(t)
  }

  /**
   * Uses the first effective object resolved from the element's chart path. No path or no resolved
   * object counts as renameable.
   */
  private fun isRenameable(element: PsiElement) = HelmResolver.getInstance(element.project).getPathInChartByDefinitionElement(element)?.let { resolveEffectiveObjects(it).firstOrNull() }?.isRenameable() ?: true
}
