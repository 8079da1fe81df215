/* Stand-in for the IDE host: updates and performs actions. */
package com.intellij.openapi.actionSystem.ex;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.awt.event.InputEvent;

public final class ActionUtil {
  private ActionUtil() { }

  /** Updates [action] with [e]; answers whether it is enabled afterwards. */
  public static boolean lastUpdateAndCheckDumb(@NotNull AnAction action, @NotNull AnActionEvent e, boolean visibilityMatters) {
    performDumbAwareUpdate(action, e, true);
    return e.getPresentation().isEnabled() && (!visibilityMatters || e.getPresentation().isVisible());
  }

  /**
   * There is no dumb-mode handling and false is always returned, unlike the platform version,
   * which can disable the action in dumb mode.
   */
  public static boolean performDumbAwareUpdate(@NotNull AnAction action, @NotNull AnActionEvent e, boolean beforeActionPerformed) {
    if (beforeActionPerformed) action.beforeActionPerformedUpdate(e); else action.update(e);
    return false;
  }

  /**
   * No listeners run before or after the action here, unlike the platform version, which fires
   * those callbacks.
   */
  public static void performActionDumbAwareWithCallbacks(@NotNull AnAction action, @NotNull AnActionEvent e) {
    action.actionPerformed(e);
  }

  /** Updates [action] in [dataContext] and performs it when it is enabled; [onDone] runs afterwards. */
  public static void invokeAction(@NotNull AnAction action, @NotNull DataContext dataContext, @NotNull String place,
                                  @Nullable InputEvent inputEvent, @Nullable Runnable onDone) {
    AnActionEvent event = AnActionEvent.createFromAnAction(action, inputEvent, place, dataContext);
    if (lastUpdateAndCheckDumb(action, event, true)) performActionDumbAwareWithCallbacks(action, event);
    if (onDone != null) onDone.run();
  }

  public static void invokeAction(@NotNull AnAction action, @NotNull Component component, @NotNull String place,
                                  @Nullable InputEvent inputEvent, @Nullable Runnable onDone) {
    invokeAction(action, DataManager.getInstance().getDataContext(component), place, inputEvent, onDone);
  }

  public static @Nullable AnAction getAction(@NotNull String id) { return ActionManager.getInstance().getAction(id); }

  public static @NotNull ActionGroup getActionGroup(@NotNull String id) {
    AnAction action = getAction(id);
    return action instanceof ActionGroup group ? group : ActionGroup.EMPTY_GROUP;
  }

  public static void copyFrom(@NotNull AnAction action, @NotNull String actionId) {
    AnAction source = getAction(actionId);
    if (source != null) action.copyFrom(source);
  }
}
