/*
 * Jackson model of the OpenAPI info block. It keeps only title and version, both nullable, and
 * ignores other fields.
 */
package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class Info(
    @JsonProperty val title: String? = null,
    @JsonProperty val version: String? = null,
)
