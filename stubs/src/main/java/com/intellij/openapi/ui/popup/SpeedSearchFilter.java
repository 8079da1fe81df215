/* Stand-in for the IDE host: the text a popup's speed search matches for a value. */
package com.intellij.openapi.ui.popup;

public interface SpeedSearchFilter<T> {
}
