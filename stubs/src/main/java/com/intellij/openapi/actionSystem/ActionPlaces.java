/* Stand-in for the IDE host: names of the places actions are shown in. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String TOOLBAR = "toolbar";
  public static final String POPUP = "popup";
  public static final String MAIN_TOOLBAR = "MainToolbar";
  public static final String EDITOR_POPUP = "EditorPopup";
  public static final String EDITOR_TOOLBAR = "EditorToolbar";
  public static final String EDITOR_GUTTER = "ICON_NAVIGATION";
  public static final String EDITOR_GUTTER_POPUP = "ICON_NAVIGATION_SECONDARY_BUTTONS";
  public static final String EDITOR_INLAY = "EditorInlay";
  public static final String EDITOR_NOTIFICATION = "EditorNotification";
  public static final String PROJECT_VIEW_POPUP = "ProjectViewPopup";
  public static final String PROJECT_VIEW_TOOLBAR = "ProjectViewToolbar";
  public static final String KEYBOARD_SHORTCUT = "keyboard shortcut";
  public static final String INTENTION_MENU = "IntentionMenu";
  public static final String NOTIFICATION = "Notification";
  public static final String SERVICES_POPUP = "ServicesPopup";
  public static final String SERVICES_TOOLBAR = "ServicesToolbar";
  public static final String TOOLWINDOW_TITLE = "ToolwindowTitle";
  public static final String TOOLWINDOW_POPUP = "ToolwindowPopup";
  public static final String TOOLWINDOW_CONTENT = "ToolWindowContent";
  public static final String STATUS_BAR_PLACE = "StatusBarPlace";
  public static final String ACTION_PLACE_QUICK_LIST_POPUP_ACTION = "QuickListPopupAction";
  public static final String CONTEXT_TOOLBAR = "ContextToolbar";
  public static final String RUN_TOOLBAR_LEFT_SIDE = "RunToolbarLeftSide";
  public static final String TOUCHBAR_GENERAL = "TouchBarGeneral";

  private static final String POPUP_PREFIX = "popup@";

  public static boolean isPopupPlace(@NotNull String place) {
    return place.equals(POPUP) || place.startsWith(POPUP_PREFIX) || place.endsWith("Popup") || place.equals(EDITOR_GUTTER_POPUP);
  }

  public static boolean isToolbarPlace(@NotNull String place) {
    return place.equals(TOOLBAR) || place.endsWith("Toolbar") || place.contains("Toolbar#") || place.endsWith("#Toolbar");
  }

  public static @NotNull String getActionGroupPopupPlace(@NotNull String place) {
    return place.startsWith(POPUP_PREFIX) ? place : POPUP_PREFIX + place;
  }

  public static @NotNull String getPopupPlace(@Nullable String place) { return place == null ? POPUP : getActionGroupPopupPlace(place); }
}
