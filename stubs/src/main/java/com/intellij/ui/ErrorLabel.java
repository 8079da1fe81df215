/* Stand-in for the IDE host: a label that can mark its text as an error. */
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public class ErrorLabel extends JLabel {
  private String errorText;
  private boolean underline;

  public ErrorLabel() { this(null, null); }

  public ErrorLabel(@Nullable String text) { this(text, null); }

  public ErrorLabel(@Nullable String text, @Nullable Icon icon) { super(text, icon, SwingConstants.LEADING); }

  public void setErrorText(@Nullable String errorText, @Nullable java.awt.Color color) {
    this.errorText = errorText;
    this.underline = errorText != null;
  }
}
