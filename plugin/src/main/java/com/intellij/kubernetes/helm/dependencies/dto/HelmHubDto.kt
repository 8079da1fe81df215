/*
 * Parses a virtual file's contents as a JSON list of hub chart DTOs with Jackson, closing the
 * reader afterwards.
 */
package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.vfs.VirtualFile
import java.io.InputStreamReader

fun readHubCharts(file: VirtualFile): List<HubChartDto> {
  return InputStreamReader(file.inputStream).use {
    // A JSON null becomes an empty list.
    ObjectMapper().readValue(it, object : TypeReference<List<HubChartDto>>() {}) ?: emptyList<HubChartDto>()
  }
}
