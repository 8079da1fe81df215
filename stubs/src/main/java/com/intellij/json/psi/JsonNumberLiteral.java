/* Stand-in for the IDE host: a JSON number. */
package com.intellij.json.psi;

public interface JsonNumberLiteral extends JsonLiteral {
  double getValue();
}
