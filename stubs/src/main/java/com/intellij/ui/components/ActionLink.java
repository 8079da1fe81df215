/* Stand-in for the IDE host: a button that looks like a link; a click runs its listener. */
package com.intellij.ui.components;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Action;
import javax.swing.JButton;
import java.awt.event.ActionListener;

public class ActionLink extends JButton {

  public ActionLink() { }

  public ActionLink(@NotNull String text) { super(text); }

  public ActionLink(@NotNull String text, @Nullable ActionListener listener) {
    super(text);
    if (listener != null) addActionListener(listener);
  }

  public ActionLink(@NotNull Action action) { super(action); }

  public void setExternalLinkIcon() { }
}
