/* Stand-in for the IDE host: opens settings pages. Nothing is shown: editing a page creates its component,
   resets it, runs the caller's initialization, applies it (OK) and disposes it; opening the settings dialog
   records and prints the page asked for. */
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();
  private final List<String> opened = new CopyOnWriteArrayList<>();

  public static @NotNull ShowSettingsUtil getInstance() { return INSTANCE; }

  /** The settings pages asked for so far. */
  public @NotNull List<String> getOpened() { return List.copyOf(opened); }

  private void open(String what) {
    opened.add(what);
    System.out.println("[settings] " + what);
  }

  public <T extends Configurable> void showSettingsDialog(@Nullable Project project, @NotNull Class<T> configurableClass) { open(configurableClass.getName()); }

  public void showSettingsDialog(@Nullable Project project, @NotNull String nameToSelect) { open(nameToSelect); }

  public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable) { return editConfigurable(project, configurable, null); }

  public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable, @Nullable Runnable advancedInitialization) {
    open(configurable.getDisplayName());
    try {
      configurable.createComponent();
      configurable.reset();
      if (advancedInitialization != null) advancedInitialization.run();
      if (configurable.isModified()) configurable.apply();
      return true;
    }
    catch (ConfigurationException e) {
      System.out.println("[settings] " + e.getTitle() + ": " + e.getMessage());
      return false;
    }
    finally {
      configurable.disposeUIResources();
    }
  }

  public boolean editConfigurable(@Nullable java.awt.Component parent, @NotNull Configurable configurable) { return editConfigurable((Project)null, configurable, null); }
}
