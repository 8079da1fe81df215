/* Stand-in for the IDE host: how an action looks and whether it is enabled and visible. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class Presentation implements Cloneable {
  private Supplier<String> text = () -> null;
  private Supplier<String> description = () -> null;
  private Icon icon;
  private Icon disabledIcon;
  private Icon selectedIcon;
  private Icon hoveredIcon;
  private boolean enabled = true;
  private boolean visible = true;
  private boolean popupGroup;
  private boolean performGroup;
  private boolean hideGroupIfEmpty;
  private boolean disableGroupIfEmpty = true;
  private boolean multiChoice;
  private Map<Object, Object> clientProperties = new HashMap<>();

  public Presentation() { }

  public Presentation(@Nullable String text) { setText(text); }

  public Presentation(@NotNull Supplier<String> text) { setText(text); }

  public @Nullable String getText() { return text.get(); }

  public @Nullable String getText(boolean withMnemonic) { return getText(); }

  public void setText(@Nullable String text) {
    this.text = () -> text;
  }

  public void setText(@NotNull Supplier<String> text) { this.text = text; }

  /**
   * This stub ignores the flag and parses no mnemonic, unlike the platform Presentation, which
   * strips the marker and records the mnemonic.
   */
  public void setText(@Nullable String text, boolean mayContainMnemonic) { setText(text); }

  public @Nullable String getDescription() { return description.get(); }

  public void setDescription(@Nullable String description) { this.description = () -> description; }

  public void setDescription(@NotNull Supplier<String> description) { this.description = description; }

  public @Nullable Icon getIcon() { return icon; }

  public void setIcon(@Nullable Icon icon) { this.icon = icon; }

  public boolean isEnabled() { return enabled; }

  /**
   * Setters notify no one here, unlike the platform Presentation, which fires property changes to
   * its listeners.
   */
  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  public boolean isVisible() { return visible; }

  public void setVisible(boolean visible) { this.visible = visible; }

  public boolean isEnabledAndVisible() { return enabled && visible; }

  public void setEnabledAndVisible(boolean enabled) {
    this.enabled = enabled;
    this.visible = enabled;
  }

  public boolean isPopupGroup() { return popupGroup; }

  public void setPopupGroup(boolean popupGroup) { this.popupGroup = popupGroup; }

  public boolean isPerformGroup() { return performGroup; }

  public void setPerformGroup(boolean performGroup) { this.performGroup = performGroup; }

  public void setHideGroupIfEmpty(boolean hide) { hideGroupIfEmpty = hide; }

  public @Nullable Object getClientProperty(@NotNull Object key) { return clientProperties.get(key); }

  @SuppressWarnings("unchecked")
  public <T> @Nullable T getClientProperty(@NotNull com.intellij.openapi.util.Key<T> key) { return (T)clientProperties.get(key); }

  public void putClientProperty(@NotNull Object key, @Nullable Object value) {
    if (value == null) clientProperties.remove(key); else clientProperties.put(key, value);
  }

  public <T> void putClientProperty(@NotNull com.intellij.openapi.util.Key<T> key, @Nullable T value) {
    putClientProperty((Object)key, value);
  }

  public void copyFrom(@NotNull Presentation presentation) {
    text = presentation.text;
    description = presentation.description;
    icon = presentation.icon;
    disabledIcon = presentation.disabledIcon;
    selectedIcon = presentation.selectedIcon;
    hoveredIcon = presentation.hoveredIcon;
    enabled = presentation.enabled;
    visible = presentation.visible;
    popupGroup = presentation.popupGroup;
    performGroup = presentation.performGroup;
    hideGroupIfEmpty = presentation.hideGroupIfEmpty;
    disableGroupIfEmpty = presentation.disableGroupIfEmpty;
    multiChoice = presentation.multiChoice;
    clientProperties = new HashMap<>(presentation.clientProperties);
  }

  @Override
  public @NotNull Presentation clone() {
    Presentation copy = new Presentation();
    copy.copyFrom(this);
    return copy;
  }

  @Override
  public String toString() { return getText() + " (" + getDescription() + ")"; }
}
