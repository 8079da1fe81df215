/* Stand-in for the IDE host: builds a popup around a component, keeping the settings that matter here. */
package com.intellij.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.util.ArrayList;
import java.util.List;

public class ComponentPopupBuilderImpl implements ComponentPopupBuilder {
  private final JComponent content;
  private String title;
  private Dimension minSize;
  private Computable<Boolean> cancelCallback;
  private final List<JBPopupListener> listeners = new ArrayList<>();

  public ComponentPopupBuilderImpl(@NotNull JComponent content) { this.content = content; }

  @Override public @NotNull ComponentPopupBuilder setTitle(@Nullable String title) { this.title = title; return this; }
  /**
   * From here through setCancelKeyEnabled, the settings are ignored in this stub, unlike the
   * platform builder, which applies them to the popup it creates.
   */
  @Override public @NotNull ComponentPopupBuilder setRequestFocus(boolean requestFocus) { return this; }
  @Override public @NotNull ComponentPopupBuilder setFocusable(boolean focusable) { return this; }
  @Override public @NotNull ComponentPopupBuilder setProject(@Nullable Project project) { return this; }
  @Override public @NotNull ComponentPopupBuilder setFocusOwners(Component @NotNull [] focusOwners) { return this; }
  @Override public @NotNull ComponentPopupBuilder setMayBeParent(boolean mayBeParent) { return this; }
  @Override public @NotNull ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) { return this; }
  @Override public @NotNull ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel) { return this; }
  @Override public @NotNull ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) { return this; }
  @Override public @NotNull ComponentPopupBuilder setCancelKeyEnabled(boolean enabled) { return this; }
  @Override public @NotNull ComponentPopupBuilder setCancelCallback(@NotNull Computable<Boolean> shouldProceed) { cancelCallback = shouldProceed; return this; }
  @Override public @NotNull ComponentPopupBuilder addListener(@NotNull JBPopupListener listener) { listeners.add(listener); return this; }

  @Override
  public @NotNull JBPopup createPopup() {
    AbstractPopup popup = new AbstractPopup(content);
    if (title != null) popup.setCaption(title);
    if (minSize != null) popup.setSize(minSize);
    popup.setCancelCallback(cancelCallback);
    for (JBPopupListener listener : listeners) popup.addListener(listener);
    return popup;
  }
}
