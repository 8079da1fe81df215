/* Stand-in for the IDE host: a text area with a text shown while it is empty. */
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class JBTextArea extends JTextArea {
  private final StatusText emptyText = new StatusText(this) {
    @Override
    protected boolean isStatusVisible() { return getText().isEmpty(); }
  };

  public JBTextArea() { }

  public JBTextArea(String text) { super(text); }

  public JBTextArea(int rows, int columns) { super(rows, columns); }

  public JBTextArea(String text, int rows, int columns) { super(text, rows, columns); }

  public JBTextArea(Document doc) { super(doc); }

  public @NotNull StatusText getEmptyText() { return emptyText; }
}
