/* Stand-in for the IDE host: reacts to double clicks on a component. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class DoubleClickListener {
  private final MouseAdapter adapter = new MouseAdapter() {
    @Override
    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2 && onDoubleClick(e)) e.consume();
    }
  };

  protected abstract boolean onDoubleClick(@NotNull MouseEvent event);

  public void installOn(@NotNull Component c) { c.addMouseListener(adapter); }

  /**
   * allowDragWhileClicking is ignored in this stub, unlike the IDE class, where it lets a drag
   * between the presses still count toward the double click.
   */
  public void installOn(@NotNull Component c, boolean allowDragWhileClicking) { installOn(c); }
}
