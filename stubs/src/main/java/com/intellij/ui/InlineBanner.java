/* Stand-in for the IDE host: a banner with a status icon, a message and an optional close button. */
package com.intellij.ui;

import com.intellij.util.ui.JBUI;
import org.jetbrains.annotations.NotNull;

import java.awt.*;

public class InlineBanner extends InlineBannerBase {
  private boolean closeButtonShown = true;

  public InlineBanner(@NotNull String message, @NotNull EditorNotificationPanel.Status status) {
    super(status, JBUI.scale(8), message);
    add(iconPanel, BorderLayout.WEST);
    centerPanel.add(this.message);
    add(centerPanel, BorderLayout.CENTER);
  }

  public InlineBanner(@NotNull String message) { this(message, EditorNotificationPanel.Status.Info); }

  public @NotNull InlineBanner showCloseButton(boolean visible) { closeButtonShown = visible; return this; }

  /** Removes the banner from its panel, as its close button would. */
  public void close() {
    Container parent = getParent();
    if (parent != null) {
      parent.remove(this);
      parent.revalidate();
    }
  }
}
