/* Stand-in for the IDE host: an editable combo box of texts typed before. */
package com.intellij.ui;

import com.intellij.openapi.ui.ComboBox;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.List;

public class TextFieldWithHistory extends ComboBox<String> {
  private int historySize = 5;
  private final DefaultComboBoxModel<String> model;

  public TextFieldWithHistory() {
    super(new DefaultComboBoxModel<>());
    model = (DefaultComboBoxModel<String>)getModel();
    setEditable(true);
  }

  public int getHistorySize() { return historySize; }

  /** How many texts are kept; 0 or less keeps all. */
  public void setHistorySize(int historySize) { this.historySize = historySize; }

  public @NotNull List<String> getHistory() {
    List<String> result = new ArrayList<>();
    for (int i = 0; i < model.getSize(); i++) result.add(model.getElementAt(i));
    return result;
  }

  public void setHistory(@NotNull List<String> history) {
    Object text = getEditor().getItem();
    model.removeAllElements();
    for (String item : history) {
      if (historySize > 0 && model.getSize() >= historySize) break;
      model.addElement(item);
    }
    getEditor().setItem(text);
  }

  /** The text being edited. */
  public @NotNull String getText() {
    Object item = getEditor().getItem();
    return item == null ? "" : item.toString();
  }

  public void setText(@Nullable String text) {
    getEditor().setItem(text == null ? "" : text);
  }

  public @NotNull JTextField getTextEditor() {
    return getEditor().getEditorComponent() instanceof JTextField field ? field : new JTextField(getText());
  }

  public void setTextAndAddToHistory(@Nullable String text) {
    setText(text);
    addCurrentTextToHistory();
  }

  /** Puts the current text first in the history. */
  public void addCurrentTextToHistory() {
    String text = getText();
    if (text.isEmpty()) return;
    List<String> history = getHistory();
    history.remove(text);
    history.add(0, text);
    setHistory(history);
    setText(text);
  }
}
