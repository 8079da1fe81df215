/*
 * Reads a hub search result from a virtual file as JSON and returns its chart list, or an empty
 * list when the list is absent.
 */
package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.vfs.VirtualFile

import java.io.InputStreamReader

fun readHubCharts(file: VirtualFile): List<HubChartDto> {
  return InputStreamReader(file.inputStream).use { i ->
    with(ObjectMapper()) {
      readValue(i, HubChartsRequestResultDto::class.java)
    }
  }
    .data ?: emptyList()
}
