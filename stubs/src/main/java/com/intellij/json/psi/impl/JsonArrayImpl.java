/* Stand-in for the IDE host: a JSON array. */
package com.intellij.json.psi.impl;

import com.intellij.json.JsonElementTypes;
import com.intellij.json.psi.JsonArray;

public class JsonArrayImpl extends JsonPsiElementImpl implements JsonArray {
  public JsonArrayImpl() { super(JsonElementTypes.ARRAY); }
}
