package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One chart of the chart index (a list of these): its name, latest version and the repository
 * that serves it. Fields absent from the JSON stay null; others are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class HubChartDto(val name: String? = null,
                       val version: String? = null,
                       val repository: HubRepoDto? = null)
