/* Stand-in for the IDE host: a services view node with a name and an icon. */
package com.intellij.execution.services;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class SimpleServiceViewDescriptor implements ServiceViewDescriptor {
  private final String name;
  private final Icon icon;
  private final String id;

  public SimpleServiceViewDescriptor(@NotNull String name, @Nullable Icon icon) { this(name, icon, name); }

  public SimpleServiceViewDescriptor(@NotNull String name, @Nullable Icon icon, @NotNull String id) {
    this.name = name;
    this.icon = icon;
    this.id = id;
  }

  public @NotNull String getName() { return name; }

  public @Nullable Icon getIcon() { return icon; }

  @Override
  public String getId() { return id; }

  @Override
  public @NotNull com.intellij.navigation.ItemPresentation getPresentation() {
    return new com.intellij.ide.projectView.PresentationData(name, null, icon, null);
  }
}
