/*
 * Appends the in-scope template files of each visited chart to a caller-owned result list.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.openapi.vfs.VirtualFile

private class ChartTemplateFilesCollector(private val result: ArrayList<VirtualFile>,
                                          private val request: KubernetesResolver.SearchRequest) : (Chart) -> Boolean {
  override fun invoke(chart: Chart): Boolean {
    result += chart.allTemplateFiles.filter(request.scope::contains)
    // Always returns true, however many files matched.
    return true
  }
}
