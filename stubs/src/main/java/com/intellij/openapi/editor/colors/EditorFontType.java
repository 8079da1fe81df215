/* Stand-in for the IDE host: the fonts of a colour scheme. */
package com.intellij.openapi.editor.colors;

public enum EditorFontType {
  PLAIN, BOLD, ITALIC, BOLD_ITALIC, CONSOLE_PLAIN, CONSOLE_BOLD, CONSOLE_ITALIC, CONSOLE_BOLD_ITALIC;

  public static int getFontStyle(EditorFontType type) {
    return switch (type) {
      case BOLD, CONSOLE_BOLD -> java.awt.Font.BOLD;
      case ITALIC, CONSOLE_ITALIC -> java.awt.Font.ITALIC;
      case BOLD_ITALIC, CONSOLE_BOLD_ITALIC -> java.awt.Font.BOLD | java.awt.Font.ITALIC;
      default -> java.awt.Font.PLAIN;
    };
  }
}
