/* Stand-in for the IDE host: the notifications settings page: the notification groups of plugin.xml,
   listed as plain labels. */
package com.intellij.notification.impl;

import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NotificationsConfigurable implements Configurable {
  public static final String ID = "reference.settings.ide.settings.notifications";

  public NotificationsConfigurable() { }

  @Override
  public String getDisplayName() { return "Notifications"; }

  @Override
  public @Nullable String getHelpTopic() { return ID; }

  @Override
  public @Nullable JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(getDisplayName()));
    return panel;
  }

  @Override
  public boolean isModified() { return false; }

  @Override
  public void apply() { }

  /** Types [option] into the page's search field; there is none here. */
  public @Nullable Runnable enableSearch(@Nullable String option) { return null; }
}
