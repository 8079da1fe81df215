/* Stand-in for the IDE host: a JSON boolean. */
package com.intellij.json.psi;

public interface JsonBooleanLiteral extends JsonLiteral {
  boolean getValue();
}
