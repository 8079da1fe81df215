/* Stand-in for the IDE host: a provider of data computed once. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public interface DataSnapshotProvider {
  void dataSnapshot(@NotNull DataSink sink);
}
