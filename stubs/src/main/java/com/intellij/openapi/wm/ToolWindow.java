/* Stand-in for the IDE host: a tool window (a side panel with contents). */
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface ToolWindow {
  @NotNull String getId();

  @NotNull Project getProject();

  boolean isActive();

  boolean isVisible();

  boolean isAvailable();

  void setAvailable(boolean available);

  void activate(@Nullable Runnable runnable);

  /**
   * autoFocusContents is ignored, so this is just activate(runnable); the IDE uses it to decide
   * focus.
   */
  default void activate(@Nullable Runnable runnable, boolean autoFocusContents) { activate(runnable); }

  void show(@Nullable Runnable runnable);

  default void show() { show(null); }

  void hide(@Nullable Runnable runnable);

  default void hide() { hide(null); }

  @Nullable Icon getIcon();

  void setIcon(@NotNull Icon icon);

  @Nullable String getTitle();

  void setTitle(@Nullable String title);

  @Nullable String getStripeTitle();

  @NotNull JComponent getComponent();

  /** The contents (tabs) of this tool window. */
  @NotNull com.intellij.ui.content.ContentManager getContentManager();

  boolean isShowStripeButton();

  void setShowStripeButton(boolean show);
}
