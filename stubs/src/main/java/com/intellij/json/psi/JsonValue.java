/* Stand-in for the IDE host: a JSON value. */
package com.intellij.json.psi;

public interface JsonValue extends JsonElement { }
