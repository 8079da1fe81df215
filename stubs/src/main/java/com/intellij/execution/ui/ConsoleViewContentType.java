/* Stand-in for the IDE host: the kind of text printed to a console, with its text attributes. */
package com.intellij.execution.ui;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.JBColor;
import org.jetbrains.annotations.NotNull;

import java.awt.Font;

public class ConsoleViewContentType {
  /**
   * These types carry fixed plain attributes (ERROR_OUTPUT red text) instead of the console color
   * keys that the IDE's types resolve through the editor color scheme.
   */
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT", new TextAttributes());
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT", new TextAttributes(JBColor.RED, null, null, null, Font.PLAIN));
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT", new TextAttributes());
  public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT", new TextAttributes());
  public static final ConsoleViewContentType LOG_INFO_OUTPUT = new ConsoleViewContentType("LOG_INFO_OUTPUT", new TextAttributes());
  public static final ConsoleViewContentType LOG_WARNING_OUTPUT = new ConsoleViewContentType("LOG_WARNING_OUTPUT", new TextAttributes());
  public static final ConsoleViewContentType LOG_ERROR_OUTPUT = new ConsoleViewContentType("LOG_ERROR_OUTPUT", new TextAttributes());

  private final String myName;
  private final TextAttributes myTextAttributes;
  private final TextAttributesKey myTextAttributesKey;

  public ConsoleViewContentType(@NotNull String name) { this(name, new TextAttributes()); }

  public ConsoleViewContentType(@NotNull String name, TextAttributes textAttributes) {
    myName = name;
    myTextAttributes = textAttributes;
    myTextAttributesKey = null;
  }

  public ConsoleViewContentType(@NotNull String name, TextAttributesKey textAttributesKey) {
    myName = name;
    myTextAttributes = null;
    myTextAttributesKey = textAttributesKey;
  }

  public @NotNull String getName() { return myName; }

  /**
   * A key-backed type takes the key's default attributes rather than the current color scheme's,
   * and one with neither gets an empty TextAttributes.
   */
  public TextAttributes getAttributes() {
    if (myTextAttributes != null) return myTextAttributes;
    TextAttributes fromKey = myTextAttributesKey == null ? null : myTextAttributesKey.getDefaultAttributes();
    return fromKey != null ? fromKey : new TextAttributes();
  }

  @Override public String toString() { return myName; }
}
