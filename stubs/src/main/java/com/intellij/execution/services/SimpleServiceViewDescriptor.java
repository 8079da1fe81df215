/* Stand-in for the IDE host: a services view node with a name and an icon. */
package com.intellij.execution.services;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class SimpleServiceViewDescriptor implements ServiceViewDescriptor {
  private final String name;
  private final Icon icon;

  public SimpleServiceViewDescriptor(@NotNull String name, @Nullable Icon icon) {
    this.name = name;
    this.icon = icon;
  }

  public @NotNull String getName() { return name; }

  public @Nullable Icon getIcon() { return icon; }

  @Override
  public @Nullable String getId() { return name; }

  @Override
  public @NotNull com.intellij.navigation.ItemPresentation getPresentation() {
    return new com.intellij.ide.projectView.PresentationData(name, null, icon, null);
  }
}
