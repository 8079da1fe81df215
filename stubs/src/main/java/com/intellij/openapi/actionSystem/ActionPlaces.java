/* Stand-in for the IDE host: names of the places actions are shown in. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String TOOLBAR = "toolbar";
  public static final String POPUP = "popup";
  public static final String EDITOR_GUTTER_POPUP = "ICON_NAVIGATION_SECONDARY_BUTTONS";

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
