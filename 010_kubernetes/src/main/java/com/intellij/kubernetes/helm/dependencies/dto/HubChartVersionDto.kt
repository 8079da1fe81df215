/*
 * Wraps version data under a data field; unknown JSON properties are ignored.
 */
package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class HubChartVersionDto(
  val data: HubChartVersionDataDto? = null
)
