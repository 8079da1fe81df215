/* Stand-in for the IDE host: tells whether an action starts in a write action. */
package com.intellij.openapi.application;

public interface WriteActionAware {
  default boolean startInWriteAction() { return true; }
}
