/* Stand-in for the IDE host: a JSON array. */
package com.intellij.json.psi;

public interface JsonArray extends JsonContainer {
}
