/* Stand-in for the IDE host: a banner inside a panel: an icon for its status and a message. */
package com.intellij.ui;

import com.intellij.icons.AllIcons;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;
import java.awt.*;

public abstract class InlineBannerBase extends JPanel {
  protected final EditorNotificationPanel.Status status;
  protected final JPanel iconPanel = new JPanel(new BorderLayout());
  protected final JPanel centerPanel = new JPanel();
  protected final JComponent message;
  protected final JLabel iconLabel;

  protected InlineBannerBase(@NotNull EditorNotificationPanel.Status status, int gap, @NotNull String messageText) {
    super(new BorderLayout(gap, gap));
    this.status = status;
    this.message = new JLabel(messageText.startsWith("<html>") ? messageText : "<html>" + messageText + "</html>");
    this.iconLabel = new JLabel(iconOf(status));
    iconPanel.add(iconLabel, BorderLayout.NORTH);
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
  }

  public @NotNull EditorNotificationPanel.Status getStatus() { return status; }

  public @NotNull String getMessageText() { return ((JLabel)message).getText(); }

  private static Icon iconOf(EditorNotificationPanel.Status status) {
    return switch (status) {
      case Error -> AllIcons.General.Error;
      case Warning -> AllIcons.General.BalloonWarning;
      case Success -> AllIcons.General.InspectionsOK;
      default -> AllIcons.General.Information;
    };
  }
}
