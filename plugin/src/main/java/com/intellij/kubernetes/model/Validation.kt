/*
 * Jackson target for an optional OpenAPI v3 schema. Unknown JSON fields are ignored, and an absent
 * schema stays null.
 */
package com.intellij.kubernetes.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.intellij.kubernetes.model.openapi.SchemaObject

@JsonIgnoreProperties(ignoreUnknown = true)
internal data class Validation (var openAPIV3Schema: SchemaObject? = null)
