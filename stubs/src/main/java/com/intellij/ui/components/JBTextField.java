/* Stand-in for the IDE host: a text field with a text shown while it is empty. */
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
  private final StatusText emptyText = new StatusText(this) {
    @Override
    protected boolean isStatusVisible() { return getText().isEmpty(); }
  };

  public JBTextField() { }

  public JBTextField(int columns) { super(columns); }

  public JBTextField(String text) { super(text); }

  public JBTextField(String text, int columns) { super(text, columns); }

  public @NotNull StatusText getEmptyText() { return emptyText; }
}
