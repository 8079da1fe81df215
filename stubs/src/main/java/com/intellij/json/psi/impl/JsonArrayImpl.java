/* Stand-in for the IDE host: a JSON array. */
package com.intellij.json.psi.impl;

import com.intellij.json.JsonElementTypes;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonValue;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class JsonArrayImpl extends JsonPsiElementImpl implements JsonArray {
  public JsonArrayImpl() { super(JsonElementTypes.ARRAY); }

  @Override public @NotNull List<JsonValue> getValueList() { return childrenOfType(JsonValue.class); }
}
