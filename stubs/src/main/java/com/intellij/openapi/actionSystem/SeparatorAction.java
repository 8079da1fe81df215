/* Stand-in for the IDE host: a marker of separators. */
package com.intellij.openapi.actionSystem;

public interface SeparatorAction { }
