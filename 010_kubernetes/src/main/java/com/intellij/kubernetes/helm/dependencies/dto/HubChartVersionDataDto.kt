/*
 * Carries a chart version string, null when absent; unknown properties are ignored.
 */
package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class HubChartVersionDataDto(
  val version: String? = null
)
