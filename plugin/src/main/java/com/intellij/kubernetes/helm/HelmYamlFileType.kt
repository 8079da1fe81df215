/*
 * Defines the Helm YAML template file type, tied to HelmYamlLanguage, which claims a file by its
 * location in a chart rather than by its extension alone.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.hasYamlExtension
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.TemplateLanguageFileType
import com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.helm.chart.Chart
import javax.swing.Icon
import kotlin.jvm.JvmField

class HelmYamlFileType : LanguageFileType(HelmYamlLanguage.INSTANCE), TemplateLanguageFileType, FileTypeIdentifiableByVirtualFile {
  companion object {
    @JvmField
    val INSTANCE = HelmYamlFileType()
  }

  /**
   * A file matches only when it has a YAML extension and Chart reports it as a template file of a
   * chart.
   */
  override fun isMyFileType(file: VirtualFile) = file.hasYamlExtension() && Chart.isChartsTemplateFile(file)

  override fun getName() = "Helm YAML template"

  override fun getDescription() = "Helm template files"

  override fun getDefaultExtension() = "yaml"

  override fun getIcon(): Icon? = KubernetesIcons.Helm

  /**
   * The content bytes are not inspected; every such file is read as UTF-8.
   */
  override fun getCharset(file: VirtualFile, content: ByteArray): String? = "UTF-8"
}
