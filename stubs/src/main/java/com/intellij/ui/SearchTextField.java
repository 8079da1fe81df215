/* Stand-in for the IDE host: a search text field (a panel over a text field that keeps its text). */
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;

public class SearchTextField extends JPanel {
  private final JBTextField textEditor = new JBTextField();

  public SearchTextField(boolean historyEnabled) {
    super(new BorderLayout());
    add(textEditor, BorderLayout.CENTER);
  }

  public @NotNull String getText() { return textEditor.getText(); }

  public void setText(String text) { textEditor.setText(text); }

  public void addDocumentListener(@NotNull DocumentListener listener) { textEditor.getDocument().addDocumentListener(listener); }
}
