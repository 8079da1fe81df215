/*
 * Jackson model of an external docs link, with an optional description and url.
 */
package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonProperty

data class ExternalDocumentation(
    @JsonProperty val description: String? = null,
    @JsonProperty val url: String? = null,
)
