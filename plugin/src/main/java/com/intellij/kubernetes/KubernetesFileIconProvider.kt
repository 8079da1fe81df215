/*
 * Picks IDE icons for Helm chart files, Kustomization files and Kubernetes YAML or JSON documents.
 * getIcon first tries Helm template and chart-directory rules, then the Kustomization name, then
 * YAML and JSON content. Directories get an icon when they are a chart root or the root of a tgz
 * archive. The first matching rule wins.
 */
package com.intellij.kubernetes

import com.intellij.ide.IconProvider
import com.intellij.json.JsonLanguage
import com.intellij.kubernetes.helm.chart.Chart.Companion.isChartLockName
import com.intellij.kubernetes.helm.chart.Chart.Companion.isChartsTemplateFile
import com.intellij.kubernetes.helm.chart.Chart.Companion.isNotesTxtName
import com.intellij.kubernetes.helm.chart.Chart.Companion.isRequirementsLockName
import com.intellij.kubernetes.helm.chart.Chart.Companion.isRequirementsYamlName
import com.intellij.kubernetes.helm.chart.Chart.Companion.isValuesSchemaJson
import com.intellij.kubernetes.helm.chart.Chart.Companion.isValuesYamlName
import com.intellij.kubernetes.helm.chart.ChartLocator
import com.intellij.kubernetes.helm.tgz.TgzFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.YAMLLanguage
import javax.swing.Icon

class KubernetesFileIconProvider : IconProvider() {

  override fun getIcon(element: PsiElement, flags: Int): Icon? {
    if (element is PsiFile) {
      val file = element.virtualFile
      if (file != null) {
        val fileName = file.nameSequence
        if (isChartsTemplateFile(file)) {
          // NOTES text gets its own icon, and a leading underscore, as in "_helpers.tpl", marks a
          // template as undeployable.
          return if (isNotesTxtName(fileName)) KubernetesIcons.HelmNotes
                 else if (fileName.firstOrNull() == '_') KubernetesIcons.HelmUndeployable
                 else KubernetesIcons.Helm
        }

        // The chart is looked up from the parent, so these name checks only match files directly
        // inside the chart directory.
        val chart = file.parent?.let { ChartLocator.instance().locateChartByChartDir(it) }
        if (chart != null) {
          if (file == chart.chartFile) return KubernetesIcons.HelmChart
          if (isChartLockName(fileName)) return KubernetesIcons.HelmChartLock
          if (isValuesYamlName(fileName)) return KubernetesIcons.HelmValues
          if (isRequirementsYamlName(fileName)) return KubernetesIcons.HelmRequirementsYaml
          if (isRequirementsLockName(fileName)) return KubernetesIcons.HelmRequirementsLock
          if (isValuesSchemaJson(fileName)) return KubernetesIcons.HelmValuesSchemaJson
        }
      }

      // This is also reached when the virtual file is null, or when a chart matched but no chart
      // file name did.
      if (isKustomizationYamlName(file)) return KubernetesIcons.Kustomize

      // YAML is checked before JSON, so a file exposing both views gets the YAML icon.
      val yamlPsi = element.viewProvider.getPsi(YAMLLanguage.INSTANCE)
      if (yamlPsi != null && isKubernetesYaml(yamlPsi)) return KubernetesIcons.Kubernetes_Y

      val jsonPsi = element.viewProvider.getPsi(JsonLanguage.INSTANCE)
      if (jsonPsi != null && isKubernetesJson(jsonPsi)) return KubernetesIcons.Kubernetes_J
    } else if (element is PsiDirectory) {
      if (ChartLocator.instance().locateChartByChartDir(element.virtualFile) != null) return KubernetesIcons.HelmDirectory
      // Only the root of the tgz file system, which has no parent, counts as an archive.
      if (element.virtualFile.parent == null && element.virtualFile.fileSystem == TgzFileSystem.getInstance()) {
        return KubernetesIcons.HelmArchive
      }
    }
    return null
  }
}
