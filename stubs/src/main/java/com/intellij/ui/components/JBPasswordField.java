/* Stand-in for the IDE host: a password field with a text shown while it is empty. */
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
  private final StatusText emptyText = new StatusText(this);

  public JBPasswordField() { }

  public @NotNull StatusText getEmptyText() { return emptyText; }
}
