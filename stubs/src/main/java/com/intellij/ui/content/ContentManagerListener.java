/* Stand-in for the IDE host: hears contents being added, removed and selected. */
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface ContentManagerListener extends EventListener {
  default void contentAdded(@NotNull ContentManagerEvent event) { }

  default void contentRemoved(@NotNull ContentManagerEvent event) { }

  default void selectionChanged(@NotNull ContentManagerEvent event) { }
}
