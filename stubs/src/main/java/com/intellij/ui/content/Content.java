/* Stand-in for the IDE host: a tab of a tool window or panel: a component with a name, actions and state. */
package com.intellij.ui.content;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.ui.ComponentContainer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface Content extends UserDataHolder, ComponentContainer {
  Key<Boolean> TEMPORARY_REMOVED_KEY = Key.create("TemporaryRemoved");

  void setComponent(JComponent component);

  void setIcon(@Nullable Icon icon);

  @Nullable Icon getIcon();

  void setDisplayName(@Nullable String displayName);

  String getDisplayName();

  void setDescription(@Nullable String description);

  @Nullable String getDescription();

  void setCloseable(boolean closeable);

  boolean isCloseable();

  void setActions(@Nullable ActionGroup actions, @Nullable String place, @Nullable JComponent contextComponent);

  @Nullable ActionGroup getActions();

  @Nullable String getPlace();

  @Nullable ContentManager getManager();

  boolean isSelected();

  boolean isValid();

  void release();
}
