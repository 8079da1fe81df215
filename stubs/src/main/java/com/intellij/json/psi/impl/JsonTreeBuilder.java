/* Stand-in for the IDE host: builds a JSON PSI tree with real text ranges. Jackson's streaming parser gives
   the tokens and their offsets; the text between them is cut into leaves (white space, commas, colons,
   comments), so that every character lands in one leaf. What follows a syntax error becomes an error element. */
package com.intellij.json.psi.impl;

import com.fasterxml.jackson.core.*;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.intellij.json.JsonElementTypes;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.*;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

final class JsonTreeBuilder {
  private static final JsonFactory FACTORY = JsonFactory.builder()
    .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS)
    .enable(JsonReadFeature.ALLOW_TRAILING_COMMA)
    .enable(JsonReadFeature.ALLOW_SINGLE_QUOTES)
    .build();

  private enum Kind { OBJECT, ARRAY, PROPERTY, STRING, NUMBER, TRUE, FALSE, NULL, ERROR }

  private static final class Node {
    final Kind kind;
    final int start;
    int end = -1;
    String value;
    String error;
    Node pendingProperty;
    final List<Node> children = new ArrayList<>();
    Node(Kind kind, int start) {
      this.kind = kind;
      this.start = start;
    }
    int computeEnd() {
      if (end < 0) {
        end = start + 1;
        for (Node child : children) end = Math.max(end, child.computeEnd());
      }
      else for (Node child : children) child.computeEnd();
      return end;
    }
  }

  private final String myText;

  private JsonTreeBuilder(String text) { myText = text; }

  static void build(@NotNull JsonFileImpl file, @NotNull String text) { new JsonTreeBuilder(text).buildFile(file); }

  private void buildFile(JsonFileImpl file) {
    List<Node> top = new ArrayList<>();
    List<Node> stack = new ArrayList<>();
    int lastEnd = 0;
    try (JsonParser parser = FACTORY.createParser(myText)) {
      JsonToken token;
      while ((token = parser.nextToken()) != null) {
        int offset = (int)parser.currentTokenLocation().getCharOffset();
        Node node = null;
        switch (token) {
          case START_OBJECT: node = new Node(Kind.OBJECT, offset); break;
          case START_ARRAY: node = new Node(Kind.ARRAY, offset); break;
          case END_OBJECT: case END_ARRAY: {
            Node closed = stack.remove(stack.size() - 1);
            closed.end = offset + 1;
            lastEnd = closed.end;
            continue;
          }
          case FIELD_NAME: {
            Node property = new Node(Kind.PROPERTY, offset);
            Node name = new Node(Kind.STRING, offset);
            name.end = scanString(offset);
            name.value = parser.currentName();
            property.children.add(name);
            Node object = stack.get(stack.size() - 1);
            object.children.add(property);
            object.pendingProperty = property;
            lastEnd = name.end;
            continue;
          }
          case VALUE_STRING: node = new Node(Kind.STRING, offset); node.end = scanString(offset); node.value = parser.getText(); break;
          case VALUE_NUMBER_INT: case VALUE_NUMBER_FLOAT: node = new Node(Kind.NUMBER, offset); node.end = scanNumber(offset); break;
          case VALUE_TRUE: node = new Node(Kind.TRUE, offset); node.end = offset + 4; break;
          case VALUE_FALSE: node = new Node(Kind.FALSE, offset); node.end = offset + 5; break;
          case VALUE_NULL: node = new Node(Kind.NULL, offset); node.end = offset + 4; break;
          default: continue;
        }
        if (stack.isEmpty()) top.add(node);
        else {
          Node parent = stack.get(stack.size() - 1);
          if (parent.pendingProperty != null) {
            parent.pendingProperty.children.add(node);
            parent.pendingProperty = null;
          }
          else parent.children.add(node);
        }
        if (node.kind == Kind.OBJECT || node.kind == Kind.ARRAY) stack.add(node);
        else lastEnd = node.end;
      }
    }
    catch (Exception e) {
      // Building stops at the first error, so later values get no PSI of their own; IntelliJ's
      // grammar parser recovers and keeps building the tree.
      int errorStart = lastEnd;
      while (errorStart < myText.length() && Character.isWhitespace(myText.charAt(errorStart))) errorStart++;
      if (errorStart < myText.length()) {
        Node error = new Node(Kind.ERROR, errorStart);
        error.end = myText.length();
        String message = e.getMessage() == null ? "JSON syntax error" : e.getMessage();
        error.error = message.lines().findFirst().orElse("JSON syntax error");
        // the open objects and arrays end before the error
        for (Node open : stack) open.end = Math.min(Math.max(open.start + 1, lastChildEnd(open)), errorStart);
        top.add(error);
      }
    }
    for (Node node : top) node.computeEnd();
    fill(file, 0, myText.length(), top);
  }

  private static int lastChildEnd(Node node) {
    int end = -1;
    for (Node child : node.children) end = Math.max(end, child.computeEnd());
    return end;
  }

  private int scanString(int offset) {
    if (offset >= myText.length()) return offset;
    char quote = myText.charAt(offset);
    if (quote != '"' && quote != '\'') {
      int i = offset;
      while (i < myText.length() && !Character.isWhitespace(myText.charAt(i)) && ":,{}[]".indexOf(myText.charAt(i)) < 0) i++;
      return i;
    }
    int i = offset + 1;
    while (i < myText.length() && myText.charAt(i) != quote) i += myText.charAt(i) == '\\' ? 2 : 1;
    return Math.min(i + 1, myText.length());
  }

  private int scanNumber(int offset) {
    int i = offset;
    while (i < myText.length() && "+-0123456789.eE".indexOf(myText.charAt(i)) >= 0) i++;
    return i;
  }

  private void fill(CompositePsiElement parent, int start, int end, List<Node> nodes) {
    int cursor = start;
    for (Node node : nodes) {
      if (node.start < cursor || node.end > end || node.end < node.start) continue;
      lexGap(parent, cursor, node.start);
      parent.rawAddChild(element(node));
      cursor = node.end;
    }
    lexGap(parent, cursor, end);
  }

  private TreeElement element(Node node) {
    switch (node.kind) {
      case OBJECT: return composite(new JsonObjectImpl(), node);
      case ARRAY: return composite(new JsonArrayImpl(), node);
      case PROPERTY: return composite(new JsonPropertyImpl(), node);
      case STRING: {
        JsonLiteralImpl.StringLiteral literal = new JsonLiteralImpl.StringLiteral();
        // Every string, single-quoted ones too, becomes one DOUBLE_QUOTED_STRING leaf; IntelliJ's
        // lexer gives single-quoted strings SINGLE_QUOTED_STRING tokens.
        literal.rawAddChild(new LeafPsiElement(JsonElementTypes.DOUBLE_QUOTED_STRING, myText.substring(node.start, node.end)));
        literal.setParsedValue(node.value);
        return literal;
      }
      case NUMBER: return literal(new JsonLiteralImpl.NumberLiteral(), JsonElementTypes.NUMBER, node);
      case TRUE: return literal(new JsonLiteralImpl.BooleanLiteral(), JsonElementTypes.TRUE, node);
      case FALSE: return literal(new JsonLiteralImpl.BooleanLiteral(), JsonElementTypes.FALSE, node);
      case NULL: return literal(new JsonLiteralImpl.NullLiteral(), JsonElementTypes.NULL, node);
      case ERROR: {
        PsiErrorElementImpl error = new PsiErrorElementImpl(node.error);
        lexGap(error, node.start, node.end);
        return error;
      }
      default: throw new IllegalStateException(node.kind.toString());
    }
  }

  private TreeElement composite(CompositePsiElement element, Node node) {
    fill(element, node.start, node.end, node.children);
    return element;
  }

  private TreeElement literal(CompositePsiElement element, IElementType type, Node node) {
    element.rawAddChild(new LeafPsiElement(type, myText.substring(node.start, node.end)));
    return element;
  }

  private void lexGap(CompositePsiElement parent, int start, int end) {
    int i = start;
    while (i < end) {
      char c = myText.charAt(i);
      int j = i + 1;
      if (Character.isWhitespace(c)) {
        while (j < end && Character.isWhitespace(myText.charAt(j))) j++;
        parent.rawAddChild(new PsiWhiteSpaceImpl(TokenType.WHITE_SPACE, myText.substring(i, j)));
      }
      else if (c == '/' && i + 1 < end && myText.charAt(i + 1) == '/') {
        while (j < end && myText.charAt(j) != '\n') j++;
        parent.rawAddChild(new PsiCommentImpl(JsonElementTypes.LINE_COMMENT, myText.substring(i, j)));
      }
      else if (c == '/' && i + 1 < end && myText.charAt(i + 1) == '*') {
        int close = myText.indexOf("*/", i + 2);
        j = close < 0 || close + 2 > end ? end : close + 2;
        parent.rawAddChild(new PsiCommentImpl(JsonElementTypes.BLOCK_COMMENT, myText.substring(i, j)));
      }
      else {
        IElementType type;
        switch (c) {
          case '{': type = JsonElementTypes.L_CURLY; break;
          case '}': type = JsonElementTypes.R_CURLY; break;
          case '[': type = JsonElementTypes.L_BRACKET; break;
          case ']': type = JsonElementTypes.R_BRACKET; break;
          case ':': type = JsonElementTypes.COLON; break;
          case ',': type = JsonElementTypes.COMMA; break;
          default:
            while (j < end && !Character.isWhitespace(myText.charAt(j)) && "{}[]:,".indexOf(myText.charAt(j)) < 0) j++;
            // Stray text becomes BAD_TEXT leaves; IntelliJ's JSON lexer gives BAD_CHARACTER
            // tokens.
            type = JsonElementTypes.BAD_TEXT;
        }
        parent.rawAddChild(new LeafPsiElement(type, myText.substring(i, j)));
      }
      i = j;
    }
  }
}
