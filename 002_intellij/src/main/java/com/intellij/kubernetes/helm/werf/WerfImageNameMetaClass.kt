/*
 * Gives a YAML string value in a werf file a reference to an image name declared in the werf
 * chart. getReferencesFromValue calls getResolveTarget, which finds the chart in the .helm
 * directory beside the edited file through ChartManager. It then looks up the scalar's text with
 * imageNameResolveTarget. If any step finds nothing, the value gets no reference.
 */
package com.intellij.kubernetes.helm.werf

import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.model.HelmNavigationTargetProviderMixin
import com.intellij.kubernetes.helm.model.HelmResolveTarget
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.helm.references.HelmDeclarationSelfReference
import com.intellij.openapi.components.service
import com.intellij.psi.PsiReference
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalar

class WerfImageNameMetaClass(def: Definition) : YamlReferenceType(
  YamlStringType.getInstance().typeName
), HelmNavigationTargetProviderMixin {

  override fun getResolveTarget(value: YAMLScalar): HelmResolveTarget? {
    val chart = findWerfChart(value) ?: return null
    return imageNameResolveTarget(chart, value.textValue)
  }

  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {
    // An empty array, not null, means nothing resolves, for example when no .helm chart sits
    // beside the file.
    val declaration = getResolveTarget(valueScalar) ?: return PsiReference.EMPTY_ARRAY
    val declarationSelfReference = HelmDeclarationSelfReference(valueScalar, declaration)
    return arrayOf(declarationSelfReference)
  }

  // werf keeps its chart in a ".helm" directory next to werf.yaml
  private fun findWerfChart(psiElement: YAMLPsiElement): Chart? {
    val file = getVfsFile(psiElement) ?: return null
    val fileParent = file.parent ?: return null

    // A plain file named .helm is rejected, so only a directory is passed to ChartManager.
    val werfChartDir = fileParent.findChild(".helm") ?: return null
    if (!werfChartDir.isDirectory) {
      return null
    }

    // ChartManager is a project service, so the lookup uses the element's own project.
    val chartManager = psiElement.project.service<ChartManager>()
    return chartManager.findChartByBaseDir(werfChartDir)
  }

}
