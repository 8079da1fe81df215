/* Stand-in for the IDE host: shows the contents of a content manager as the tabs of a Swing tabbed pane. */
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class TabbedPaneContentUI implements ContentUI {
  private final JTabbedPane tabs;
  private ContentManager manager;

  public TabbedPaneContentUI() { this(SwingConstants.TOP); }

  public TabbedPaneContentUI(int tabPlacement) { tabs = new JTabbedPane(tabPlacement); }

  @Override
  public @NotNull JComponent getComponent() { return tabs; }

  /**
   * This only stores the manager, so tabs change only when update is called, while the IDE's UI
   * listens to the manager itself.
   */
  @Override
  public void setManager(@NotNull ContentManager manager) { this.manager = manager; }

  @Override
  public void update() {
    if (manager == null) return;
    tabs.removeAll();
    for (Content content : manager.getContents()) {
      JComponent component = content.getComponent();
      tabs.addTab(content.getDisplayName(), content.getIcon(), component != null ? component : new JPanel(), content.getDescription());
    }
    Content selected = manager.getSelectedContent();
    int index = selected == null ? -1 : manager.getIndexOfContent(selected);
    if (index >= 0 && index < tabs.getTabCount()) tabs.setSelectedIndex(index);
  }
}
