/*
 * Jackson-bound operation parameter; `in` needs backticks because it is a Kotlin keyword, and
 * isRequired is false when not set.
 */
package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Parameter(
  @field:JsonProperty val name: String? = null,
  @field:JsonProperty val `in`: String? = null,
  @field:JsonProperty val isRequired: Boolean = false,
  @field:JsonProperty val schema: SchemaObject? = null
)
