/*
 * Maps one OpenAPI path entry to its get, post and put operations. Absent operations stay null,
 * and other keys are ignored.
 */
package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Endpoint(
    @JsonProperty val get: Operation? = null,
    @JsonProperty val post: Operation? = null,
    @JsonProperty val put: Operation? = null,
)
