/* Stand-in for the IDE host: the registry of actions; the actions and groups of plugin.xml are created per id. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.actionSystem.impl.ActionManagerImpl;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.util.List;

public abstract class ActionManager {
  public static @NotNull ActionManager getInstance() { return ActionManagerImpl.getInstanceImpl(); }

  public abstract AnAction getAction(@NotNull @NonNls String actionId);

  public abstract @Nullable @NonNls String getId(@NotNull AnAction action);

  public abstract @NotNull List<@NonNls String> getActionIdList(@NotNull String idPrefix);

  public abstract boolean isGroup(@NotNull String actionId);

  public abstract @NotNull ActionToolbar createActionToolbar(@NotNull String place, @NotNull ActionGroup group, boolean horizontal);

  public abstract @NotNull ActionPopupMenu createActionPopupMenu(@NotNull String place, @NotNull ActionGroup group);

  /** Updates [action] in the data context of [contextComponent] and performs it when it is enabled. */
  public abstract void tryToExecute(@Nullable AnAction action, @Nullable InputEvent inputEvent, @Nullable Component contextComponent,
                                    @Nullable String place, boolean now);
}
