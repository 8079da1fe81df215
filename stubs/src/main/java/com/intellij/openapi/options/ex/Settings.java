/* Stand-in for the IDE host: the settings dialog, as found in a data context (absent outside that dialog). */
package com.intellij.openapi.options.ex;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Settings {
  public static final DataKey<Settings> KEY = DataKey.create("SettingsEditor");

  private final List<Configurable> configurables;
  private Configurable selected;

  public Settings(@NotNull List<Configurable> configurables) { this.configurables = new ArrayList<>(configurables); }

  public <T extends Configurable> @Nullable T find(@NotNull Class<T> type) {
    for (Configurable configurable : configurables) if (type.isInstance(configurable)) return type.cast(configurable);
    return null;
  }

  public @Nullable Configurable find(@NotNull String id) {
    for (Configurable configurable : configurables) {
      if (configurable instanceof com.intellij.openapi.options.SearchableConfigurable s && s.getId().equals(id)) return configurable;
    }
    return null;
  }

  /**
   * Only records the page, shows nothing and returns nothing, unlike IntelliJ, whose select
   * switches the dialog and returns a promise.
   */
  public void select(@Nullable Configurable configurable) { selected = configurable; }

  public @Nullable Configurable getSelected() { return selected; }
}
