/* Stand-in for the IDE host: the JSON null. */
package com.intellij.json.psi;

public interface JsonNullLiteral extends JsonLiteral { }
