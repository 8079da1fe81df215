/* Stand-in for the IDE host: a content (tab) that keeps its component, names, actions and flags. */
package com.intellij.ui.content.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContentImpl extends UserDataHolderBase implements Content {
  private JComponent component;
  private String displayName;
  private String description;
  private Icon icon;
  private final boolean lockable;
  private boolean closeable = true;
  private ActionGroup actions;
  private String place;
  private JComponent actionsContextComponent;
  /**
   * No method in this stub sets the disposer, so release only marks the content invalid, while the
   * IDE's Content has setDisposer.
   */
  private Disposable disposer;
  private ContentManager manager;
  private boolean valid = true;

  public ContentImpl(@Nullable JComponent component, @Nullable String displayName, boolean isLockable) {
    this.component = component;
    this.displayName = displayName;
    this.lockable = isLockable;
  }

  public void setManager(@Nullable ContentManager manager) { this.manager = manager; }

  @Override public @NotNull JComponent getComponent() { return component != null ? component : (component = new JPanel()); }
  @Override public void setComponent(JComponent component) { this.component = component; }
  @Override public void setIcon(@Nullable Icon icon) { this.icon = icon; }
  @Override public @Nullable Icon getIcon() { return icon; }
  @Override public void setDisplayName(@Nullable String displayName) { this.displayName = displayName; }
  @Override public String getDisplayName() { return displayName; }
  @Override public void setDescription(@Nullable String description) { this.description = description; }
  @Override public @Nullable String getDescription() { return description; }
  @Override public void setCloseable(boolean closeable) { this.closeable = closeable; }
  @Override public boolean isCloseable() { return closeable; }

  @Override
  public void setActions(@Nullable ActionGroup actions, @Nullable String place, @Nullable JComponent contextComponent) {
    this.actions = actions;
    this.place = place;
    this.actionsContextComponent = contextComponent;
  }

  @Override public @Nullable ActionGroup getActions() { return actions; }
  @Override public @Nullable String getPlace() { return place; }
  @Override public @Nullable ContentManager getManager() { return manager; }
  @Override public boolean isSelected() { return manager != null && manager.isSelected(this); }
  @Override public boolean isValid() { return valid; }

  @Override
  public void release() {
    valid = false;
    if (disposer != null) Disposer.dispose(disposer);
    disposer = null;
  }

  @Override
  public void dispose() { release(); }

  @Override
  public String toString() { return "Content " + displayName; }
}
