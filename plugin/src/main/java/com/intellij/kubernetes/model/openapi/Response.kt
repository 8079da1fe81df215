/*
 * Jackson-bound response entry with a description, which stays writable, and an optional schema.
 */
package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Response(
  @field:JsonProperty var description: String? = null,
  @field:JsonProperty val schema: SchemaObject? = null
)
