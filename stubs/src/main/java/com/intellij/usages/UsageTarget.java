/* Stand-in for the IDE host: what find usages can be started on from an editor. */
package com.intellij.usages;

import org.jetbrains.annotations.Nullable;

public interface UsageTarget {
  UsageTarget[] EMPTY_ARRAY = new UsageTarget[0];

  default void findUsages() { }

  default boolean isValid() { return true; }

  default @Nullable String getName() { return null; }
}
