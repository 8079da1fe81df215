/* Stand-in for the IDE host: the element and token types of a JSON tree. */
package com.intellij.json;

import com.intellij.psi.tree.IElementType;

public interface JsonElementTypes {
  /**
   * FILE is a plain element type here; IntelliJ declares the JSON file element type, an
   * IFileElementType, in its parser definition.
   */
  IElementType FILE = new IElementType("JSON_FILE", JsonLanguage.INSTANCE);
  IElementType OBJECT = new IElementType("OBJECT", JsonLanguage.INSTANCE);
  IElementType ARRAY = new IElementType("ARRAY", JsonLanguage.INSTANCE);
  IElementType PROPERTY = new IElementType("PROPERTY", JsonLanguage.INSTANCE);
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", JsonLanguage.INSTANCE);
  IElementType NUMBER_LITERAL = new IElementType("NUMBER_LITERAL", JsonLanguage.INSTANCE);
  IElementType BOOLEAN_LITERAL = new IElementType("BOOLEAN_LITERAL", JsonLanguage.INSTANCE);
  IElementType NULL_LITERAL = new IElementType("NULL_LITERAL", JsonLanguage.INSTANCE);

  IElementType L_CURLY = new IElementType("{", JsonLanguage.INSTANCE);
  IElementType R_CURLY = new IElementType("}", JsonLanguage.INSTANCE);
  IElementType L_BRACKET = new IElementType("[", JsonLanguage.INSTANCE);
  IElementType R_BRACKET = new IElementType("]", JsonLanguage.INSTANCE);
  IElementType COLON = new IElementType(":", JsonLanguage.INSTANCE);
  IElementType COMMA = new IElementType(",", JsonLanguage.INSTANCE);
  IElementType DOUBLE_QUOTED_STRING = new IElementType("DOUBLE_QUOTED_STRING", JsonLanguage.INSTANCE);
  IElementType NUMBER = new IElementType("NUMBER", JsonLanguage.INSTANCE);
  IElementType TRUE = new IElementType("true", JsonLanguage.INSTANCE);
  IElementType FALSE = new IElementType("false", JsonLanguage.INSTANCE);
  IElementType NULL = new IElementType("null", JsonLanguage.INSTANCE);
  IElementType LINE_COMMENT = new IElementType("LINE_COMMENT", JsonLanguage.INSTANCE);
  IElementType BLOCK_COMMENT = new IElementType("BLOCK_COMMENT", JsonLanguage.INSTANCE);
  IElementType BAD_TEXT = new IElementType("BAD_TEXT", JsonLanguage.INSTANCE);
}
