/* Stand-in for the IDE host: a JSON array. */
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface JsonArray extends JsonContainer {
  @NotNull List<JsonValue> getValueList();
}
