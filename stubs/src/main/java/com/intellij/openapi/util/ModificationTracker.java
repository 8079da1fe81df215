/* Stand-in for the IDE host: a counter that grows when something changes. */
package com.intellij.openapi.util;

public interface ModificationTracker {
  long getModificationCount();

  ModificationTracker EVER_CHANGED = new ModificationTracker() {
    private long counter;
    @Override public synchronized long getModificationCount() { return counter++; }
  };
  ModificationTracker NEVER_CHANGED = () -> 0;
}
