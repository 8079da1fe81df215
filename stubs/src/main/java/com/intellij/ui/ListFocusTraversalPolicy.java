/* Stand-in for the IDE host: focus moves through the given components in their order. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

public class ListFocusTraversalPolicy extends FocusTraversalPolicy {
  private final List<Component> components;

  public ListFocusTraversalPolicy(@NotNull List<? extends Component> components) { this.components = new ArrayList<>(components); }

  /**
   * The neighbor is picked whether or not it is enabled or showing, unlike the host's policy,
   * which skips components that are not.
   */
  private Component at(Component from, int delta) {
    if (components.isEmpty()) return null;
    int index = components.indexOf(from);
    return components.get(Math.floorMod(index < 0 ? 0 : index + delta, components.size()));
  }

  @Override
  public Component getComponentAfter(Container aContainer, Component aComponent) { return at(aComponent, 1); }

  @Override
  public Component getComponentBefore(Container aContainer, Component aComponent) { return at(aComponent, -1); }

  @Override
  public Component getFirstComponent(Container aContainer) { return components.isEmpty() ? null : components.get(0); }

  @Override
  public Component getLastComponent(Container aContainer) { return components.isEmpty() ? null : components.get(components.size() - 1); }

  @Override
  public Component getDefaultComponent(Container aContainer) { return getFirstComponent(aContainer); }
}
