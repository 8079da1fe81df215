/*
 * One hub chart with its id, attributes and relationships, each nullable; unknown JSON properties
 * are ignored.
 */
package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class HubChartDto(
  val id: String? = null,
  val attributes: HubChartAttributesDto? = null,
  val relationships: HubChartRelationshipsDto? = null
)
