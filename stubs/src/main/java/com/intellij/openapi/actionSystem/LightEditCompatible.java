/* Stand-in for the IDE host: a marker of actions usable in the light editor. */
package com.intellij.openapi.actionSystem;

public interface LightEditCompatible { }
