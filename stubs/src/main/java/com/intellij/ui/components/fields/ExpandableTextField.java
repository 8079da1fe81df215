/* Stand-in for the IDE host: a text field whose text can be expanded to several lines (kept as one line here). */
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

public class ExpandableTextField extends JBTextField {
  public ExpandableTextField() { }
}
