/* Stand-in for the IDE host: how a content manager shows its contents. */
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface ContentUI {
  @NotNull JComponent getComponent();

  void setManager(@NotNull ContentManager manager);

  /** Shows the manager's contents again (after a change). */
  default void update() { }
}
