/* Stand-in for the IDE host: a text field with history, the history kept in the application's
   PropertiesComponent under a name. */
package com.intellij.ui;

import com.intellij.ide.util.PropertiesComponent;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextFieldWithStoredHistory extends TextFieldWithHistory {
  private final String propertyName;

  public TextFieldWithStoredHistory(@NotNull String propertyName) {
    this.propertyName = propertyName;
    reset();
  }

  /** Loads the stored history. */
  public void reset() {
    String value = PropertiesComponent.getInstance().getValue(propertyName);
    List<String> history = value == null || value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split("\n")));
    String text = getText();
    setHistory(history);
    setText(text);
  }

  @Override
  public void addCurrentTextToHistory() {
    super.addCurrentTextToHistory();
    PropertiesComponent.getInstance().setValue(propertyName, String.join("\n", getHistory()));
  }
}
