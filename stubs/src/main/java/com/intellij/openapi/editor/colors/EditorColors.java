/* Stand-in for the IDE host: the keys of the editor colours that the code names. */
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.*;

public interface EditorColors {
  /**
   * Fixed default colours are given here; in IntelliJ these keys take their colours from the
   * colour scheme files.
   */
  ColorKey CARET_ROW_COLOR = ColorKey.createColorKey("CARET_ROW_COLOR", new Color(0xF5F8FE));
  ColorKey CARET_COLOR = ColorKey.createColorKey("CARET_COLOR", Color.BLACK);
  ColorKey SELECTION_BACKGROUND_COLOR = ColorKey.createColorKey("SELECTION_BACKGROUND", new Color(0xA6D2FF));
  ColorKey SELECTION_FOREGROUND_COLOR = ColorKey.createColorKey("SELECTION_FOREGROUND");
  ColorKey LINE_NUMBERS_COLOR = ColorKey.createColorKey("LINE_NUMBERS_COLOR", Color.GRAY);
  ColorKey GUTTER_BACKGROUND = ColorKey.createColorKey("GUTTER_BACKGROUND", new Color(0xF0F0F0));
  ColorKey READONLY_BACKGROUND_COLOR = ColorKey.createColorKey("READONLY_BACKGROUND", new Color(0xF2F2F2));
  ColorKey DOCUMENTATION_COLOR = ColorKey.createColorKey("DOCUMENTATION_COLOR", new Color(0xF7F7F7));
  ColorKey ADDED_LINES_COLOR = ColorKey.createColorKey("ADDED_LINES_COLOR", new Color(0xBEE6BE));
  ColorKey MODIFIED_LINES_COLOR = ColorKey.createColorKey("MODIFIED_LINES_COLOR", new Color(0xBCCFF9));
  ColorKey DELETED_LINES_COLOR = ColorKey.createColorKey("DELETED_LINES_COLOR", new Color(0xCBCBCB));

  TextAttributesKey REFERENCE_HYPERLINK_COLOR = TextAttributesKey.createTextAttributesKey(
    "CTRL_CLICKABLE", new TextAttributes(new Color(0x0000FF), null, new Color(0x0000FF), EffectType.LINE_UNDERSCORE, Font.PLAIN));
  TextAttributesKey SEARCH_RESULT_ATTRIBUTES = TextAttributesKey.createTextAttributesKey(
    "SEARCH_RESULT_ATTRIBUTES", new TextAttributes(null, new Color(0xFFFF00), null, null, Font.PLAIN));
  TextAttributesKey INJECTED_LANGUAGE_FRAGMENT = TextAttributesKey.createTextAttributesKey("INJECTED_LANGUAGE_FRAGMENT");
  TextAttributesKey FOLDED_TEXT_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("FOLDED_TEXT_ATTRIBUTES");
}
