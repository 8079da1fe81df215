/* Stand-in for the IDE host: the anchor of a Constraints. */
package com.intellij.openapi.actionSystem;

public enum Anchor { FIRST, LAST, BEFORE, AFTER }
