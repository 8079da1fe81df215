/*
 * Gives completion and navigation for a chart name value in YAML. Completion offers one value: the
 * name of the directory that holds the edited file. Resolving asks the project's ChartManager for
 * the chart whose base directory is that same parent directory, and returns the resolve target of
 * the chart's root path.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.openapi.components.service
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLScalar
import java.util.Collections

/**
 * Provides completion/resolve for chart names in the `Chart.yaml` of Helm charts
 */
internal class ChartNameMetaClass(def: Definition) : YamlStringType(), HelmNavigationTargetProviderMixin {
  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): MutableList<LookupElement> {
    val file = insertedScalar.getVfsFile()
    val baseDirectoryName = file?.parent?.name
    if (baseDirectoryName != null) {
      // For a file at mychart/Chart.yaml the only lookup offered is mychart.
      return LookupElementBuilder.create(baseDirectoryName)?.let { Collections.singletonList<LookupElement>(it) } ?: Collections.emptyList()
    }
    else {
      return Collections.emptyList()
    }
  }

  /**
   * Gives null when the scalar has no virtual file or parent, or when no chart has that base
   * directory.
   */
  override fun getResolveTarget(value: YAMLScalar): HelmResolveTarget? {
    return value.project
      .service<ChartManager>()
      .findChartByBaseDir(value.getVfsFile()?.parent ?: return null)
      ?.rootPathInChart
      ?.resolveTarget()
  }
}
