/*
 * Jackson target for a response body whose data field lists HubChartDto entries.
 */
package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class HubChartsRequestResultDto(val data: List<HubChartDto>? = null)
