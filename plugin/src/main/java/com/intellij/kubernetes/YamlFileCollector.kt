/*
 * Gathers visited YAML files into a caller-owned list and leaves out Helm chart templates unless
 * the request asks to search charts.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile

private class YamlFileCollector(private val request: KubernetesResolver.SearchRequest,
                                private val resolver: KubernetesResolver,
                                private val result: ArrayList<VirtualFile>) : (VirtualFile) -> Boolean {
  override fun invoke(file: VirtualFile): Boolean {
    if (!request.searchInCharts) {
      // A file is kept only when the chart manager finds no chart that owns it as a template.
      if (resolver.project.service<ChartManager>()
                .findChartByTemplateFile(file) == null) result += file
    }
    else {
      result += file
    }
    return true
  }
}
