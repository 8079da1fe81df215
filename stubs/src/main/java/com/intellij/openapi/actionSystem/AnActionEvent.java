/* Stand-in for the IDE host: the event an action is updated and performed with: its data context,
   a presentation of its own and the place it is invoked from. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.InputEvent;

public class AnActionEvent {
  private final InputEvent inputEvent;
  private final DataContext dataContext;
  private final String place;
  private final Presentation presentation;
  private final ActionManager actionManager;
  private final int modifiers;
  /**
   * Both flags come from the place name in the shorter constructor, and no getter reads them in
   * this stub, unlike the platform event's isFromContextMenu and isFromActionToolbar.
   */
  private final boolean isContextMenu;
  private final boolean isToolbar;

  public AnActionEvent(@Nullable InputEvent inputEvent, @NotNull DataContext dataContext, @NotNull String place,
                       @NotNull Presentation presentation, @NotNull ActionManager actionManager, int modifiers) {
    this(inputEvent, dataContext, place, presentation, actionManager, modifiers, ActionPlaces.isPopupPlace(place), ActionPlaces.isToolbarPlace(place));
  }

  public AnActionEvent(@Nullable InputEvent inputEvent, @NotNull DataContext dataContext, @NotNull String place,
                       @NotNull Presentation presentation, @NotNull ActionManager actionManager, int modifiers,
                       boolean isContextMenuAction, boolean isActionToolbar) {
    this.inputEvent = inputEvent;
    this.dataContext = dataContext;
    this.place = place;
    this.presentation = presentation;
    this.actionManager = actionManager;
    this.modifiers = modifiers;
    this.isContextMenu = isContextMenuAction;
    this.isToolbar = isActionToolbar;
  }

  public static @NotNull AnActionEvent createFromAnAction(@NotNull AnAction action, @Nullable InputEvent event, @NotNull String place, @NotNull DataContext dataContext) {
    int modifiers = event == null ? 0 : event.getModifiersEx();
    return new AnActionEvent(event, dataContext, place, action.getTemplatePresentation().clone(), ActionManager.getInstance(), modifiers);
  }

  public static @NotNull AnActionEvent createFromDataContext(@NotNull String place, @Nullable Presentation presentation, @NotNull DataContext dataContext) {
    return new AnActionEvent(null, dataContext, place, presentation == null ? new Presentation() : presentation, ActionManager.getInstance(), 0);
  }

  public static @NotNull AnActionEvent createFromInputEvent(@Nullable InputEvent event, @NotNull String place, @Nullable Presentation presentation, @NotNull DataContext dataContext) {
    return new AnActionEvent(event, dataContext, place, presentation == null ? new Presentation() : presentation, ActionManager.getInstance(), event == null ? 0 : event.getModifiersEx());
  }

  /**
   * This stub ignores uiKind and guesses the popup and toolbar flags from the place, unlike the
   * platform, which takes them from the UI kind.
   */
  public static @NotNull AnActionEvent createEvent(@NotNull AnAction action, @NotNull DataContext dataContext, @Nullable Presentation presentation, @NotNull String place, @NotNull Object uiKind, @Nullable InputEvent event) {
    return new AnActionEvent(event, dataContext, place, presentation == null ? action.getTemplatePresentation().clone() : presentation, ActionManager.getInstance(), event == null ? 0 : event.getModifiersEx());
  }

  public @Nullable InputEvent getInputEvent() { return inputEvent; }

  public @Nullable Project getProject() { return getData(CommonDataKeys.PROJECT); }

  public @NotNull DataContext getDataContext() { return dataContext; }

  public <T> @Nullable T getData(@NotNull DataKey<T> key) { return dataContext.getData(key); }

  public @NotNull String getPlace() { return place; }

  public @NotNull Presentation getPresentation() { return presentation; }

  public int getModifiers() { return modifiers; }

  public @NotNull ActionManager getActionManager() { return actionManager; }

  @Override
  public String toString() { return "AnActionEvent(" + place + ", " + presentation + ")"; }
}
