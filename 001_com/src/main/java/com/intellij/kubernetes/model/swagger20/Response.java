/*
 * One operation response; its schema, when present, gives the returned type.
 */
package com.intellij.kubernetes.model.swagger20;

import org.jetbrains.annotations.Nullable;

public class Response {
  String description;
  private TypeDef schema;

  @Nullable
  public TypeDef getSchema() {
    return schema;
  }
}
