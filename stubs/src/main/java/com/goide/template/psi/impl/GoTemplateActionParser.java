/* Stand-in for the IDE host: parses one "{{ }}" action of a Go template into the plain tree of GoTemplatePsi. */
package com.goide.template.psi.impl;

import com.goide.template.GoTemplateTypes;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class GoTemplateActionParser {
  private static final Set<String> KEYWORDS = Set.of("define", "block", "template", "if", "else", "end", "range", "with", "break", "continue");

  private record Token(IElementType type, String text) { }

  private final List<Token> myTokens = new ArrayList<>();
  private int myPos;

  GoTemplateActionParser(@NotNull String action, boolean closed) {
    tokenize(action, closed);
  }

  static boolean opensBlock(@Nullable String keyword) {
    return keyword != null && Set.of("define", "block", "if", "range", "with").contains(keyword);
  }

  /** The offset of the "}}" that closes the action opened before [from], outside strings and comments. */
  static int findClose(@NotNull String text, int from) {
    int i = from;
    while (i < text.length() - 1) {
      char c = text.charAt(i);
      if (c == '}' && text.charAt(i + 1) == '}') return i;
      if (c == '"' || c == '`') {
        // Both kinds of string end at a line break here, though Go's templates let a backquoted
        // raw string span lines; a "}}" on a later line of such a string is then taken as the
        // close.
        int j = i + 1;
        while (j < text.length() && text.charAt(j) != c && text.charAt(j) != '\n') j += text.charAt(j) == '\\' && c == '"' ? 2 : 1;
        i = j + 1;
      }
      else if (c == '/' && text.charAt(i + 1) == '*') {
        int j = text.indexOf("*/", i + 2);
        i = j < 0 ? text.length() : j + 2;
      }
      else i++;
    }
    return -1;
  }

  private void tokenize(String s, boolean closed) {
    // Delimiters are fixed here as the two characters {{ and }}, while Go's templates can change
    // them with Delims.
    int end = closed ? s.length() - 2 : s.length();
    if (closed && end > 2 && s.charAt(end - 1) == '-' && Character.isWhitespace(s.charAt(end - 2))) end--;
    int i = s.length() > 2 && s.charAt(2) == '-' && s.length() > 3 && Character.isWhitespace(s.charAt(3)) ? 3 : 2;
    myTokens.add(new Token(GoTemplateTypes.LDOUBLE_BRACE, s.substring(0, i)));
    while (i < end) {
      char c = s.charAt(i);
      int j = i + 1;
      IElementType type;
      if (Character.isWhitespace(c)) {
        while (j < end && Character.isWhitespace(s.charAt(j))) j++;
        type = null;
      }
      else if (c == '/' && j < end && s.charAt(j) == '*') {
        // A comment is taken anywhere in the action here; Go's templates accept one only right
        // after the opening delimiter and its trim marker, ending right at the closing one.
        int close = s.indexOf("*/", j + 1);
        j = close < 0 || close + 2 > end ? end : close + 2;
        type = GoTemplateTypes.COMMENT;
      }
      else if (c == '"' || c == '`') {
        while (j < end && s.charAt(j) != c) j += s.charAt(j) == '\\' && c == '"' ? 2 : 1;
        j = Math.min(j + 1, end);
        type = c == '"' ? GoTemplateTypes.STRING : GoTemplateTypes.RAW_STRING;
      }
      else if (c == '$') {
        while (j < end && isIdentifierPart(s.charAt(j))) j++;
        type = GoTemplateTypes.VARIABLE;
      }
      else if (c == '.' && !(j < end && Character.isDigit(s.charAt(j)))) type = GoTemplateTypes.DOT;
      else if (Character.isLetter(c) || c == '_') {
        while (j < end && isIdentifierPart(s.charAt(j))) j++;
        type = GoTemplateTypes.IDENTIFIER;
      }
      else if (Character.isDigit(c) || c == '-' || c == '+' || c == '.') {
        while (j < end && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '.')) j++;
        type = GoTemplatePsi.NUMBER;
      }
      else if (c == '|') type = GoTemplateTypes.PIPE;
      else if (c == ':' && j < end && s.charAt(j) == '=') { j++; type = GoTemplatePsi.OPERATOR; }
      else if (c == '=' || c == ',' || c == '(' || c == ')') type = GoTemplatePsi.OPERATOR;
      else type = GoTemplatePsi.BAD_CHARACTER;
      // A single quote, which Go's templates use for character constants such as 'a', has no case
      // above and falls to BAD_CHARACTER, one token per character.
      myTokens.add(new Token(type, s.substring(i, j)));
      i = j;
    }
    if (closed) myTokens.add(new Token(GoTemplateTypes.RDOUBLE_BRACE, s.substring(end)));
  }


  private static boolean isIdentifierPart(char c) { return Character.isLetterOrDigit(c) || c == '_'; }

  /** The keyword that starts the action, if any. */
  @Nullable String keyword() {
    for (Token token : myTokens) {
      if (token.type == null || token.type == GoTemplateTypes.LDOUBLE_BRACE || token.type == GoTemplateTypes.COMMENT) continue;
      return token.type == GoTemplateTypes.IDENTIFIER && KEYWORDS.contains(token.text) ? token.text : null;
    }
    return null;
  }

  @NotNull CompositePsiElement parse() {
    String keyword = keyword();
    GoTemplatePsi.Statement statement;
    if (keyword == null) {
      statement = hasDeclaration() || onlyComments() ? new GoTemplatePsi.Statement() : new GoTemplatePsi.PipelineStatementImpl();
    }
    else {
      switch (keyword) {
        case "define", "block" -> statement = new GoTemplatePsi.DefineStatementImpl();
        case "template" -> statement = new GoTemplatePsi.TemplateStatementImpl();
        case "with" -> statement = new GoTemplatePsi.WithStatementImpl();
        case "range" -> statement = new GoTemplatePsi.RangeStatementImpl();
        case "else" -> statement = new GoTemplatePsi.ElseStatementImpl();
        default -> statement = new GoTemplatePsi.Statement();
      }
    }
    addTrivia(statement);
    if (keyword != null) {
      addToken(statement, GoTemplatePsi.KEYWORD);
      addTrivia(statement);
      if (keyword.equals("else") && at(GoTemplateTypes.IDENTIFIER) && Set.of("if", "with").contains(peek().text)) {
        addToken(statement, GoTemplatePsi.KEYWORD);
        addTrivia(statement);
      }
      if ((keyword.equals("define") || keyword.equals("block") || keyword.equals("template"))
          && (at(GoTemplateTypes.STRING) || at(GoTemplateTypes.RAW_STRING))) {
        statement.rawAddChild(stringLiteral());
        addTrivia(statement);
      }
    }
    if (!atEnd()) {
      if (hasDeclaration()) statement.rawAddChild(declaration("range".equals(keyword)));
      else statement.rawAddChild(pipeline());
    }
    while (myPos < myTokens.size()) addToken(statement, myTokens.get(myPos).type);
    return statement;
  }

  private boolean onlyComments() {
    for (Token token : myTokens) {
      if (token.type != null && token.type != GoTemplateTypes.COMMENT && token.type != GoTemplateTypes.LDOUBLE_BRACE
          && token.type != GoTemplateTypes.RDOUBLE_BRACE) return false;
    }
    return true;
  }

  /** Whether the rest of the action declares variables ($x := ..., $i, $v := range ...). */
  private boolean hasDeclaration() {
    for (int i = myPos; i < myTokens.size(); i++) {
      Token token = myTokens.get(i);
      if (token.type == null || token.type == GoTemplateTypes.LDOUBLE_BRACE || token.type == GoTemplateTypes.COMMENT) continue;
      if (token.type == GoTemplateTypes.VARIABLE || token.type == GoTemplatePsi.OPERATOR && token.text.equals(",")) continue;
      return token.type == GoTemplatePsi.OPERATOR && (token.text.equals(":=") || token.text.equals("="));
    }
    return false;
  }

  private boolean atEnd() {
    return myPos >= myTokens.size() || peek().type == GoTemplateTypes.RDOUBLE_BRACE;
  }

  private Token peek() { return myTokens.get(myPos); }

  private boolean at(IElementType type) { return myPos < myTokens.size() && peek().type == type; }

  private boolean atOperator(String text) { return at(GoTemplatePsi.OPERATOR) && peek().text.equals(text); }

  private void addToken(CompositePsiElement parent, IElementType type) {
    Token token = myTokens.get(myPos++);
    parent.rawAddChild(leaf(type, token.text));
  }

  private static TreeElement leaf(IElementType type, String text) {
    if (type == null) return new PsiWhiteSpaceImpl(text);
    if (type == GoTemplateTypes.COMMENT) return new PsiCommentImpl(type, text);
    return new LeafPsiElement(type, text);
  }

  /** Adds the braces, white space and comments that stand before the next real token. */
  private void addTrivia(CompositePsiElement parent) {
    while (myPos < myTokens.size()) {
      IElementType type = peek().type;
      if (type != null && type != GoTemplateTypes.LDOUBLE_BRACE && type != GoTemplateTypes.COMMENT) return;
      addToken(parent, type);
    }
  }

  private CompositePsiElement declaration(boolean range) {
    GoTemplatePsi.VarDeclarationImpl declaration = range ? new GoTemplatePsi.RangeVarDeclarationImpl() : new GoTemplatePsi.VarDeclarationImpl();
    while (!atEnd() && !atOperator(":=") && !atOperator("=")) {
      if (at(GoTemplateTypes.VARIABLE)) {
        GoTemplatePsi.VarDefinitionImpl definition = new GoTemplatePsi.VarDefinitionImpl();
        addToken(definition, GoTemplateTypes.VARIABLE);
        declaration.rawAddChild(definition);
      }
      else addToken(declaration, peek().type);
    }
    if (!atEnd()) addToken(declaration, GoTemplatePsi.OPERATOR);
    addTrivia(declaration);
    if (range && at(GoTemplateTypes.IDENTIFIER) && peek().text.equals("range")) {
      addToken(declaration, GoTemplatePsi.KEYWORD);
      addTrivia(declaration);
    }
    if (!atEnd()) declaration.rawAddChild(pipeline());
    return declaration;
  }

  /** A pipeline: expressions and "|" up to the end of the action or a closing parenthesis. */
  private CompositePsiElement pipeline() {
    GoTemplatePsi.PipelineImpl pipeline = new GoTemplatePsi.PipelineImpl();
    while (!atEnd() && !atOperator(")")) {
      IElementType type = peek().type;
      if (type == null || type == GoTemplateTypes.COMMENT || type == GoTemplateTypes.PIPE || atOperator(",")) addToken(pipeline, type);
      else pipeline.rawAddChild(expression());
    }
    // trailing white space belongs to the statement
    while (pipeline.getLastChild() instanceof PsiWhiteSpaceImpl whiteSpace) {
      pipeline.rawRemoveChild(whiteSpace);
      myPos--;
    }
    return pipeline;
  }

  private CompositePsiElement expression() {
    CompositePsiElement expression;
    if (atOperator("(")) {
      expression = new GoTemplatePsi.ParenthesesExprImpl();
      addToken(expression, GoTemplatePsi.OPERATOR);
      if (!atEnd() && !atOperator(")")) expression.rawAddChild(pipeline());
      addTrivia(expression);
      if (atOperator(")")) addToken(expression, GoTemplatePsi.OPERATOR);
    }
    else if (at(GoTemplateTypes.VARIABLE)) {
      expression = new GoTemplatePsi.VariableExprImpl();
      addToken(expression, GoTemplateTypes.VARIABLE);
    }
    else if (at(GoTemplateTypes.DOT)) {
      if (myPos + 1 < myTokens.size() && myTokens.get(myPos + 1).type == GoTemplateTypes.IDENTIFIER) {
        expression = new GoTemplatePsi.FieldChainExprImpl();
        addToken(expression, GoTemplateTypes.DOT);
        addToken(expression, GoTemplateTypes.IDENTIFIER);
      }
      else {
        expression = new GoTemplatePsi.DotExprImpl();
        addToken(expression, GoTemplateTypes.DOT);
        return expression;
      }
    }
    else if (at(GoTemplateTypes.STRING) || at(GoTemplateTypes.RAW_STRING)) {
      expression = new GoTemplatePsi.LiteralExprImpl();
      GoTemplatePsi.LiteralImpl literal = new GoTemplatePsi.LiteralImpl();
      literal.rawAddChild(stringLiteral());
      expression.rawAddChild(literal);
      return expression;
    }
    else {
      expression = new GoTemplatePsi.LiteralExprImpl();
      GoTemplatePsi.LiteralImpl literal = new GoTemplatePsi.LiteralImpl();
      addToken(literal, peek().type);
      expression.rawAddChild(literal);
      return expression;
    }
    // field access on the expression: .a.b
    while (at(GoTemplateTypes.DOT) && myPos + 1 < myTokens.size() && myTokens.get(myPos + 1).type == GoTemplateTypes.IDENTIFIER) {
      GoTemplatePsi.FieldChainExprImpl chain = new GoTemplatePsi.FieldChainExprImpl();
      chain.rawAddChild(expression);
      addToken(chain, GoTemplateTypes.DOT);
      addToken(chain, GoTemplateTypes.IDENTIFIER);
      expression = chain;
    }
    return expression;
  }

  private CompositePsiElement stringLiteral() {
    GoTemplatePsi.StringLiteralImpl literal = new GoTemplatePsi.StringLiteralImpl();
    addToken(literal, peek().type);
    return literal;
  }
}
