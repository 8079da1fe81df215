/*
 * Jackson-bound root of an OpenAPI document, holding info, paths keyed by path string and named
 * schema definitions; loadFrom parses a whole document with a new ObjectMapper each call.
 */
package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.Reader

@JsonIgnoreProperties(ignoreUnknown = true)
data class OpenApiSpec(
  @field:JsonProperty val info: Info? = null,
  @field:JsonProperty val paths: Map<String, Endpoint> = HashMap(),
  @field:JsonProperty val definitions: MutableMap<String, SchemaObject> = HashMap()
) {
  companion object {
    /**
     * Unknown JSON keys are skipped by the class annotation; malformed JSON makes readValue throw.
     */
    fun loadFrom(reader: Reader?): OpenApiSpec? {
      return ObjectMapper().readValue(reader, OpenApiSpec::class.java)
    }
  }
}
