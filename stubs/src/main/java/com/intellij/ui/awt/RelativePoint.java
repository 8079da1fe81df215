/* Stand-in for the IDE host: a point relative to a component. */
package com.intellij.ui.awt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class RelativePoint {
  private final Component component;
  private final Point point;

  public RelativePoint(@NotNull Component component, @NotNull Point point) {
    this.component = component;
    this.point = point;
  }

  public RelativePoint(@NotNull MouseEvent event) { this(event.getComponent(), event.getPoint()); }

  public RelativePoint(@NotNull Point screenPoint) {
    this.component = null;
    this.point = screenPoint;
  }

  public static @NotNull RelativePoint getCenterOf(@NotNull Component component) {
    return new RelativePoint(component, new Point(component.getWidth() / 2, component.getHeight() / 2));
  }

  public static @NotNull RelativePoint getSouthWestOf(@NotNull Component component) { return new RelativePoint(component, new Point(0, component.getHeight())); }

  public @Nullable Component getComponent() { return component; }

  public @NotNull Point getPoint() { return new Point(point); }

  public @NotNull Point getScreenPoint() {
    Point result = new Point(point);
    // A point made from screen coordinates has no component, and a component that is not showing
    // also leaves the point in component coordinates, unconverted.
    if (component != null && component.isShowing()) SwingUtilities.convertPointToScreen(result, component);
    return result;
  }

  @Override
  public String toString() { return point + " on " + component; }
}
