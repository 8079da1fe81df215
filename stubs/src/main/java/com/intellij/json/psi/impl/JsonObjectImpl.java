/* Stand-in for the IDE host: a JSON object: "{", properties separated by commas, "}". */
package com.intellij.json.psi.impl;

import com.intellij.json.JsonElementTypes;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class JsonObjectImpl extends JsonPsiElementImpl implements JsonObject {
  public JsonObjectImpl() { super(JsonElementTypes.OBJECT); }

  @Override public @NotNull List<JsonProperty> getPropertyList() { return childrenOfType(JsonProperty.class); }

  @Override public @Nullable JsonProperty findProperty(@NotNull String name) {
    for (JsonProperty property : getPropertyList()) if (property.getName().equals(name)) return property;
    return null;
  }
}
