/*
 * Holds a schema's $ref pointer; null when the JSON has none.
 */
package com.intellij.kubernetes.model.swagger20;

import com.google.gson.annotations.SerializedName;

public class TypeRef {
  @SerializedName("$ref")
  private String ref;

  public String getRef() {
    return ref;
  }
}
