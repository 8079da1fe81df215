/* Stand-in for the IDE host: makes recursion guards. */
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public final class RecursionManager {
  private RecursionManager() { }
  public static <Key> @NotNull RecursionGuard<Key> createGuard(@NotNull String id) { return new RecursionGuard<>(); }
}
