/*
 * Carries a repository name and URL; either stays null when the JSON omits it.
 */
package com.intellij.kubernetes.helm.dependencies.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class HubRepoDto(val name: String? = null,
                      val url: String? = null)
