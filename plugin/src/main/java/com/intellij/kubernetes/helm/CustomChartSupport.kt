package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.HelmObject
import com.intellij.kubernetes.helm.model.HelmResolveTarget
import com.intellij.kubernetes.helm.model.PathInChart
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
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
   * Whether the element defines a value of a chart of this support (in a file of its own).
   */
  fun isValueDefinition(element: PsiElement): Boolean = false

  /**
   * The target of a path that this support resolves itself; null leaves it to the plain resolve.
   */
  fun getResolveTarget(pathInChart: PathInChart): HelmResolveTarget? = null

  /**
   * Objects this support adds to the value tree of the chart, each with its path from the root
   * (e.g. `[Values, werf]`).
   */
  fun collectObjects(chart: Chart): Collection<Pair<List<String>, HelmObject>> = emptyList()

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
