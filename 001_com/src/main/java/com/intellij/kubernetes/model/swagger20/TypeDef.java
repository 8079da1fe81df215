/*
 * Describes a field's type: its kind, allowed enum values, element type for arrays and the schema
 * of map values. It inherits the $ref pointer from TypeRef.
 */
package com.intellij.kubernetes.model.swagger20;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class TypeDef extends TypeRef {
  private FieldType type;
  /**
   * Named for both Gson and Jackson, since enum is a Java keyword and cannot be the field name.
   */
  @SerializedName("enum")
  @JsonProperty("enum")
  private String[] enumValues;
  /**
   * Kept as raw JSON because the key may hold either a boolean or a schema object.
   */
  @SerializedName("additionalProperties")
  private JsonElement additionalPropertiesJson;
  private Definition items; // if type==ARRAY this contains the type of the array

  public FieldType getType() {
    return type;
  }

  public void setType(FieldType type) {
    this.type = type;
  }

  public String[] getEnumValues() {
    return enumValues;
  }

  public void setEnumValues(String[] enumValues) {
    this.enumValues = enumValues;
  }

  public void setRawAdditionalProperties(JsonElement additionalProperties) {
    this.additionalPropertiesJson = additionalProperties;
  }

  public JsonElement getRawAdditionalProperties() {
    return this.additionalPropertiesJson;
  }

  public Definition getAdditionalProperties() {
    if (additionalPropertiesJson == null) {
      return null;
    }
    if (additionalPropertiesJson.isJsonPrimitive()) {
      // additionalProperties could also be `true` but we are only interested in the schema definitions
      return null;
    }
    // Parses anew on each call, so every call returns a fresh Definition and changes made to it
    // are not kept.
    Gson gson = new Gson();
    return gson.fromJson(additionalPropertiesJson, Definition.class);
  }

  public Definition getItems() {
    return items;
  }
}
