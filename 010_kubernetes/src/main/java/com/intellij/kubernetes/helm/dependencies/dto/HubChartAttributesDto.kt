/*
 * Chart name, repository and description, all nullable; unknown JSON properties are skipped when
 * reading.
 */
package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class HubChartAttributesDto(
  val name: String? = null,
  val repo: HubRepoDto? = null,
  val description: String? = null
)
