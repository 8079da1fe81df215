package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import java.util.function.Function

/**
 * Lets other tools built on Helm (werf, ...) mark their own directories as charts and give their
 * own files meta types.
 */
interface CustomChartSupport {

  /**
   * What this support knows of a directory it takes for a chart; null when the directory is none
   * of its charts.
   */
  fun getCustomChartInfo(chartDirCandidate: VirtualFile): CustomChartInfo?

  /**
   * Whether the file holds values of a chart of this support.
   */
  fun isValueContainer(file: VirtualFile): Boolean

  fun getMetaTypeProvider(psiFile: PsiFile): YamlMetaTypeProvider?

  /**
   * The type of the chart (shown as the chart's type) and the info of a chart that may have no
   * Chart.yaml; the values of its Chart.yaml, when there is one, take precedence over it.
   */
  class CustomChartInfo(val chartType: String, calculateChartInfo: Function<Project?, Chart.Info?>) {
    val chartInfoSupplier: Function<Project?, Chart.Info?> = calculateChartInfo
  }

  companion object {
    val EP_NAME: ExtensionPointName<CustomChartSupport> = ExtensionPointName.create("com.intellij.kubernetes.helm.customChartSupport")

    val all: List<CustomChartSupport>
      get() = EP_NAME.extensionList
  }
}
