/* Stand-in for the IDE host: an OK/Cancel confirmation; asking prints it and answers OK. */
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;

public final class OkCancelDialogBuilder extends MessageDialogBuilder<OkCancelDialogBuilder> {
  OkCancelDialogBuilder(@NotNull String title, @NotNull String message) {
    super(title, message);
    yesText = "OK";
    noText = "Cancel";
  }

  public boolean ask(@Nullable Project project) { return answer(); }

  public boolean ask(@Nullable Component parentComponent) { return answer(); }
}
