/* Stand-in for the IDE host: a panel that shows a text while it has no children. */
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import java.awt.LayoutManager;

public class JBPanelWithEmptyText extends JBPanel<JBPanelWithEmptyText> {
  private final StatusText emptyText = new StatusText(this) {
    @Override
    protected boolean isStatusVisible() { return getComponentCount() == 0; }
  };

  public JBPanelWithEmptyText() { }

  public JBPanelWithEmptyText(LayoutManager layout) { super(layout); }

  public @NotNull StatusText getEmptyText() { return emptyText; }

  public @NotNull JBPanelWithEmptyText withEmptyText(String text) {
    emptyText.setText(text);
    return this;
  }
}
