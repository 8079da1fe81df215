/* Stand-in for the IDE host: something that may work while indexes are built. */
package com.intellij.openapi.project;

public interface PossiblyDumbAware {
}
