/*
 * Links a hub chart to its latest version; extra JSON properties are ignored.
 */
package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class HubChartRelationshipsDto(
  val latestChartVersion: HubChartVersionDto? = null
)
