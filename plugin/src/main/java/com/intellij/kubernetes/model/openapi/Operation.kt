/*
 * Jackson-bound endpoint operation; unknown JSON keys are ignored, absent arrays stay null, and
 * responses default to an empty map.
 */
package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Operation(
  @field:JsonProperty val tags: Array<String>? = null,
  @field:JsonProperty val operationId: String? = null,
  @field:JsonProperty val parameters: Array<Parameter>? = null,
  @field:JsonProperty val responses: Map<String, Response> = HashMap()
)
