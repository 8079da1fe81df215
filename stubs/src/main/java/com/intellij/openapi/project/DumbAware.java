/* Stand-in for the IDE host: a marker of things that work while indexes are built. */
package com.intellij.openapi.project;

public interface DumbAware { }
