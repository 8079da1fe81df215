/*
 * File type for Helm chart template files without a YAML extension; it is bound to
 * HelmTextLanguage and always reads content as UTF-8.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.hasYamlExtension
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.TemplateLanguageFileType
import com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile
import com.intellij.openapi.vfs.CharsetToolkit
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.helm.chart.Chart
import kotlin.jvm.JvmField

class HelmTextFileType : LanguageFileType(HelmTextLanguage.INSTANCE), TemplateLanguageFileType, FileTypeIdentifiableByVirtualFile {

  override fun getName() = "Helm TEXT template"

  override fun getDescription() = "Helm template files"

  override fun getDefaultExtension() = "txt"

  override fun getIcon() = KubernetesIcons.Helm

  /**
   * The charset is fixed, whatever the content bytes contain.
   */
  override fun getCharset(file: VirtualFile, content: ByteArray) = CharsetToolkit.UTF8

  /**
   * A file is claimed only when it lacks a YAML extension and Chart.isChartsTemplateFile accepts
   * it.
   */
  override fun isMyFileType(file: VirtualFile) = !file.hasYamlExtension() && Chart.isChartsTemplateFile(file)

  companion object {
    @JvmField
    val INSTANCE = HelmTextFileType()
  }
}
