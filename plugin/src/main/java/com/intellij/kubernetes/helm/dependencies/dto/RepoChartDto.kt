/*
 * Maps one chart entry from JSON into nullable fields, so partial entries still deserialize.
 */
package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown keys are skipped and absent ones keep their null defaults; urls and sources stay null
 * rather than empty when missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RepoChartDto(val apiVersion: String? = null,
                        val appVersion: String? = null,
                        val created: String? = null,
                        val deprecated: Boolean? = null,
                        val description: String? = null,
                        val digest: String? = null,
                        val home: String? = null,
                        val icon: String? = null,
                        val name: String? = null,
                        val sources: List<String>? = null,
                        val urls: List<String>? = null,
                        val version: String? = null)
