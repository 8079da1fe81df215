package com.intellij.kubernetes.ui.intentions

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.RemoteHelmDependencyRepository
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequenceItem

/**
 * Base of the intentions on the repository of a Helm dependency (the `repository` value of a
 * dependency in Chart.yaml or requirements.yaml).
 */
abstract class HelmDependencyRepositoryIntentionActionBase : PsiElementBaseIntentionAction(), Iconable {

  protected abstract fun isAvailableFor(project: Project, repo: RemoteHelmDependencyRepository): Boolean

  override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean =
    getRepositoryValue(element)?.let { HelmDependencyRepository.getRemote(project, it.getEffectiveText()) }
      ?.let { isAvailableFor(project, it) } == true

  /**
   * The scalar value of the `repository` key of a dependency entry, in the metadata file of a chart,
   * that holds the element.
   */
  protected fun getRepositoryValue(element: PsiElement): YAMLScalar? {
    val keyValue = element.getTypedAncestorOrSelf(YAMLKeyValue::class.java)?.takeIf { it.keyText == "repository" } ?: return null
    if (keyValue.parentMapping?.parent !is YAMLSequenceItem || element.project.service<ChartManager>().findChartByMetadataElement(element) == null) return null
    return keyValue.value as? YAMLScalar
  }
}
