/*
 * Lists the OpenAPI schema field types and maps each lowercase JSON name to a constant.
 */
package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.openapi.util.text.StringUtil

enum class FieldType {
    @JsonProperty("integer") INTEGER,
    @JsonProperty("number") NUMBER,
    @JsonProperty("string") STRING,
    @JsonProperty("boolean") BOOLEAN,
    @JsonProperty("array") ARRAY,
    @JsonProperty("object") OBJECT,
  ;

  /**
   * Prints the lowercase name, which matches the JSON spelling; for example, ARRAY gives "array".
   */
  override fun toString(): String {
    return StringUtil.toLowerCase(name)
  }
}
