/* Stand-in for the IDE host: the token and element types of the Go template language. */
package com.goide.template;

import com.goide.template.psi.GoTemplateElementType;
import com.goide.template.psi.GoTemplateTokenType;
import com.intellij.psi.tree.IElementType;

/**
 * Declares only a few Go template token and element types; the host plugin defines more, such as
 * keyword tokens.
 */
public interface GoTemplateTypes {
  IElementType IDENTIFIER = new GoTemplateTokenType("identifier");
  IElementType STRING = new GoTemplateTokenType("string");
  IElementType RAW_STRING = new GoTemplateTokenType("raw_string");
  IElementType TEXT = new GoTemplateTokenType("TEXT");
  IElementType LDOUBLE_BRACE = new GoTemplateTokenType("{{");
  IElementType RDOUBLE_BRACE = new GoTemplateTokenType("}}");
  IElementType DOT = new GoTemplateTokenType(".");
  IElementType PIPE = new GoTemplateTokenType("|");
  IElementType VARIABLE = new GoTemplateTokenType("VARIABLE");
  IElementType COMMENT = new GoTemplateTokenType("COMMENT");

  IElementType FIELD_CHAIN_EXPR = new GoTemplateElementType("FIELD_CHAIN_EXPR");
  IElementType LITERAL = new GoTemplateElementType("LITERAL");
  IElementType LITERAL_EXPR = new GoTemplateElementType("LITERAL_EXPR");
  IElementType PIPELINE = new GoTemplateElementType("PIPELINE");
  IElementType STRING_LITERAL = new GoTemplateElementType("STRING_LITERAL");
}
