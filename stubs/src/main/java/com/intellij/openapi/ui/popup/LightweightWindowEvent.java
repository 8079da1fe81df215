/* Stand-in for the IDE host: a popup was shown or closed (ok or cancelled). */
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public class LightweightWindowEvent {
  private final JBPopup popup;
  private final boolean ok;

  public LightweightWindowEvent(@NotNull JBPopup popup) { this(popup, false); }

  public LightweightWindowEvent(@NotNull JBPopup popup, boolean ok) {
    this.popup = popup;
    this.ok = ok;
  }

  public boolean isOk() { return ok; }

  public @NotNull JBPopup asPopup() { return popup; }
}
