/* Stand-in for the IDE host: UI pieces of the services view. */
package com.intellij.execution.services;

import com.intellij.ui.content.ContentUI;
import com.intellij.ui.content.TabbedPaneContentUI;
import org.jetbrains.annotations.NotNull;

import javax.swing.SwingConstants;

public final class ServiceViewUIUtils {
  private ServiceViewUIUtils() { }

  /** Tabs for the contents of a services view node. */
  public static @NotNull ContentUI getServicesAlignedTabbedPaneContentUI() { return new TabbedPaneContentUI(SwingConstants.TOP); }
}
