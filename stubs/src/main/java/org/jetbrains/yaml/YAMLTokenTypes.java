/* Stand-in for the IDE host: the tokens of YAML text. Line breaks, indents and spaces are white space leaves. */
package org.jetbrains.yaml;

import com.intellij.psi.tree.TokenSet;

public interface YAMLTokenTypes {
  YAMLTokenType COMMENT = new YAMLTokenType("COMMENT");
  YAMLTokenType TEXT = new YAMLTokenType("TEXT");
  YAMLTokenType SCALAR_KEY = new YAMLTokenType("SCALAR_KEY");
  YAMLTokenType SCALAR_STRING = new YAMLTokenType("SCALAR_STRING");
  YAMLTokenType SCALAR_DSTRING = new YAMLTokenType("SCALAR_DSTRING");
  YAMLTokenType SCALAR_LIST = new YAMLTokenType("SCALAR_LIST");
  YAMLTokenType SCALAR_TEXT = new YAMLTokenType("SCALAR_TEXT");
  YAMLTokenType SCALAR_EOL = new YAMLTokenType("SCALAR_EOL");
  YAMLTokenType EOL = new YAMLTokenType("EOL");
  YAMLTokenType INDENT = new YAMLTokenType("INDENT");
  YAMLTokenType WHITESPACE = new YAMLTokenType("WHITESPACE");
  YAMLTokenType COLON = new YAMLTokenType("COLON");
  YAMLTokenType QUESTION = new YAMLTokenType("QUESTION");
  YAMLTokenType SEQUENCE_MARKER = new YAMLTokenType("SEQUENCE_MARKER");
  YAMLTokenType LBRACE = new YAMLTokenType("LBRACE");
  YAMLTokenType RBRACE = new YAMLTokenType("RBRACE");
  YAMLTokenType LBRACKET = new YAMLTokenType("LBRACKET");
  YAMLTokenType RBRACKET = new YAMLTokenType("RBRACKET");
  YAMLTokenType COMMA = new YAMLTokenType("COMMA");
  YAMLTokenType DOCUMENT_MARKER = new YAMLTokenType("DOCUMENT_MARKER");
  YAMLTokenType DOCUMENT_END = new YAMLTokenType("DOCUMENT_END");
  YAMLTokenType TAG = new YAMLTokenType("TAG");
  YAMLTokenType ANCHOR = new YAMLTokenType("ANCHOR");
  YAMLTokenType ALIAS = new YAMLTokenType("ALIAS");
  YAMLTokenType DIRECTIVE = new YAMLTokenType("DIRECTIVE");

  TokenSet WHITESPACE_TOKENS = TokenSet.create(EOL, INDENT, WHITESPACE);
  TokenSet SCALAR_TOKENS = TokenSet.create(TEXT, SCALAR_STRING, SCALAR_DSTRING, SCALAR_LIST, SCALAR_TEXT);
}
