/* Stand-in for the IDE host: one shortcut. */
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
