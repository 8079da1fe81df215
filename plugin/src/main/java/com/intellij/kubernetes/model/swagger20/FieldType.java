/*
 * Lists the JSON Schema primitive type names, mapping each lowercase JSON value to a constant for
 * both Gson and Jackson.
 */
package com.intellij.kubernetes.model.swagger20;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.intellij.openapi.util.text.StringUtil;

public enum FieldType {
  @SerializedName("integer")
  @JsonProperty("integer")
  INTEGER, @SerializedName("number")
  @JsonProperty("number")
  NUMBER, @SerializedName("string")
  @JsonProperty("string")
  STRING, @SerializedName("boolean")
  @JsonProperty("boolean")
  BOOLEAN, @SerializedName("array")
  @JsonProperty("array")
  ARRAY, @SerializedName("object")
  @JsonProperty("object")
  OBJECT;

  @Override
  public String toString() {
    // Lowercases the constant name, so ARRAY prints as array, matching the JSON spelling.
    return StringUtil.toLowerCase(name());
  }
}
