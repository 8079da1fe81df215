/* Stand-in for the IDE host: a rule that derives more data from the data collected (extension uiDataRule). */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public interface UiDataRule {
  void uiDataSnapshot(@NotNull DataSink sink, @NotNull DataSnapshot snapshot);
}
