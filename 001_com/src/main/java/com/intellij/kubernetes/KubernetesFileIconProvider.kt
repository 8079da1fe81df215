/*
 * Picks icons for Helm and Kubernetes files and directories, or returns null for anything else.
 * File checks run in a fixed order and the first match wins: the chart template location first,
 * then the file's name inside a directory that Chart.createByBaseDir accepts, then the YAML or
 * JSON content. Directories get a chart icon, or an archive icon at the root of the tgz file
 * system.
 */
package com.intellij.kubernetes

import com.intellij.ide.IconProvider
import com.intellij.json.JsonLanguage
import com.intellij.kubernetes.helm.isChartsTemplateFile
import com.intellij.kubernetes.helm.isNotesTxtName
import com.intellij.kubernetes.helm.isRequirementsLockName
import com.intellij.kubernetes.helm.isValuesSchemaJson
import com.intellij.kubernetes.helm.isValuesYamlName
import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.helm.tgz.TgzFileSystem
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import icons.KubernetesIcons
import javax.swing.Icon
import org.jetbrains.yaml.YAMLLanguage

class KubernetesFileIconProvider : IconProvider() {
  override fun getIcon(element: PsiElement, flags: Int): Icon? {
    if (element is PsiFile) {

      val file = element.virtualFile
      if (file != null) {
        // Inside templates, names that pass isNotesTxtName get the notes icon and names starting
        // with an underscore get the undeployable icon. All other template files get the plain
        // Helm icon.
        if (file.isChartsTemplateFile()) return if (file.nameSequence.isNotesTxtName()) KubernetesIcons.HelmNotes else {
          if (file.nameSequence.firstOrNull() == '_') KubernetesIcons.HelmUndeployable else KubernetesIcons.Helm
        }

        // These checks run only when the parent directory is a chart base dir, so the same names
        // elsewhere fall through to the content checks below.
        file.parent?.let { Chart.createByBaseDir(it) }?.let {
          if (file == it.chartFile) return KubernetesIcons.HelmChart
          if (file.nameSequence.isValuesYamlName()) return KubernetesIcons.HelmValues
          if (file.nameSequence.isRequirementsLockName()) return KubernetesIcons.HelmRequirementsLock
          if (file.nameSequence.isValuesSchemaJson()) return KubernetesIcons.HelmValuesSchemaJson
        }
      }

      val yamlPsi = element.viewProvider.getPsi(YAMLLanguage.INSTANCE)
      if (yamlPsi != null && isKubernetesYaml(yamlPsi)) return KubernetesIcons.Kubernetes_Y
      val jsonPsi = element.viewProvider.getPsi(JsonLanguage.INSTANCE)
      if (jsonPsi != null && isKubernetesJson(jsonPsi)) return KubernetesIcons.Kubernetes_J
    }
    else if (element is PsiDirectory) {
      if (Chart.createByBaseDir(element.virtualFile) != null) return KubernetesIcons.HelmDirectory
      if (element.virtualFile.parent == null && element.virtualFile.fileSystem === TgzFileSystem.getInstance()) return KubernetesIcons.HelmArchive
    }

    return null
  }
}
