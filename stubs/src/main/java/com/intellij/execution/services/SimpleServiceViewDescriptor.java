/* Stand-in for the IDE host: a services view node with a name and an icon. */
package com.intellij.execution.services;

import com.intellij.ide.projectView.PresentationData;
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

  public @NotNull PresentationData getPresentation() { return new PresentationData(name, null, icon, null); }

  @Override
  public @Nullable String getId() { return name; }
}
