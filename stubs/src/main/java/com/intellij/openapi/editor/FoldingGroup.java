/* Stand-in for the IDE host: folding regions that fold and unfold together. */
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public final class FoldingGroup {
  private final String myDebugName;

  private FoldingGroup(@NotNull String debugName) { myDebugName = debugName; }

  public static @NotNull FoldingGroup newGroup(@NotNull String debugName) { return new FoldingGroup(debugName); }

  @Override public String toString() { return myDebugName; }
}
