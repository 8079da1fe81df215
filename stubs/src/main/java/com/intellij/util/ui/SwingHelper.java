/* Stand-in for the IDE host: Swing helpers. The host runner shows no windows and takes no mouse input, so there is
   never a recent mouse event to find a component by. */
package com.intellij.util.ui;

import org.jetbrains.annotations.Nullable;

import java.awt.Component;

public final class SwingHelper {
  private SwingHelper() { }

  /** The component of the last mouse event; none here. */
  public static @Nullable Component getComponentFromRecentMouseEvent() { return null; }
}
