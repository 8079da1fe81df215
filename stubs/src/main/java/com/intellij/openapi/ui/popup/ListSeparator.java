/* Stand-in for the IDE host: a separator line above a value of a list popup. */
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public class ListSeparator {
  private final String text;
  private final Icon icon;

  public ListSeparator() { this(""); }

  public ListSeparator(@Nullable String name) { this(name, null); }

  public ListSeparator(@Nullable String name, @Nullable Icon icon) {
    this.text = name;
    this.icon = icon;
  }

  public String getText() { return text; }

  public Icon getIcon() { return icon; }
}
