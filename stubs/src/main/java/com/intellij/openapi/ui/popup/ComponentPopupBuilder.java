/* Stand-in for the IDE host: builds a popup around a component; the builder keeps what it is told. */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.*;

/**
 * Declares only some of the host builder's methods; setResizable, setMovable and others of the
 * host's interface are absent here.
 */
public interface ComponentPopupBuilder {
  @NotNull ComponentPopupBuilder setTitle(@Nullable String title);

  @NotNull ComponentPopupBuilder setRequestFocus(boolean requestFocus);

  @NotNull ComponentPopupBuilder setFocusable(boolean focusable);

  @NotNull ComponentPopupBuilder setProject(@Nullable Project project);

  @NotNull ComponentPopupBuilder setFocusOwners(Component @NotNull [] focusOwners);

  @NotNull ComponentPopupBuilder setMayBeParent(boolean mayBeParent);

  @NotNull ComponentPopupBuilder setCancelOnClickOutside(boolean cancel);

  @NotNull ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel);

  @NotNull ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel);

  @NotNull ComponentPopupBuilder setCancelKeyEnabled(boolean enabled);

  @NotNull ComponentPopupBuilder setCancelCallback(@NotNull Computable<Boolean> shouldProceed);

  @NotNull ComponentPopupBuilder addListener(@NotNull JBPopupListener listener);

  @NotNull JBPopup createPopup();
}
