/* Stand-in for the IDE host: a JSON object or array. */
package com.intellij.json.psi;

public interface JsonContainer extends JsonValue { }
