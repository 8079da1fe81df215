/* Stand-in for the IDE host: a JSON string. */
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;

public interface JsonStringLiteral extends JsonLiteral {
  /** The string without its quotes, escapes resolved. */
  @NotNull String getValue();
}
