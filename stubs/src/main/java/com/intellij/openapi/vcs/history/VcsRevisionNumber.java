/* Stand-in for the IDE host: the revision of a file in version control. */
package com.intellij.openapi.vcs.history;

import org.jetbrains.annotations.NotNull;

public interface VcsRevisionNumber extends Comparable<VcsRevisionNumber> {
  VcsRevisionNumber NULL = new VcsRevisionNumber() {
    @Override public @NotNull String asString() { return ""; }
    @Override public int compareTo(@NotNull VcsRevisionNumber o) { return 0; }
    @Override public String toString() { return "NULL"; }
  };

  @NotNull String asString();
}
