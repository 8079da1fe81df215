/* Stand-in for the IDE host: the JSON literals: strings, numbers, booleans and null. */
package com.intellij.json.psi.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.intellij.json.JsonElementTypes;
import com.intellij.json.psi.*;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public abstract class JsonLiteralImpl extends JsonPsiElementImpl implements JsonLiteral {
  protected JsonLiteralImpl(@NotNull IElementType type) { super(type); }

  /** A string literal; its value comes from the parser and is worked out again after an edit. */
  public static class StringLiteral extends JsonLiteralImpl implements JsonStringLiteral {
    private volatile String myValue;

    public StringLiteral() { super(JsonElementTypes.STRING_LITERAL); }

    void setParsedValue(String value) { myValue = value; }

    @Override protected void subtreeChanged() { myValue = null; }

    @Override public @NotNull String getValue() {
      String value = myValue;
      if (value == null) myValue = value = decode(getText());
      return value;
    }

    static @NotNull String decode(@NotNull String text) {
      try (JsonParser parser = new JsonFactory().createParser(text)) {
        parser.nextToken();
        return parser.getText();
      }
      catch (Exception e) {
        return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
      }
    }
  }

  public static class NumberLiteral extends JsonLiteralImpl implements JsonNumberLiteral {
    public NumberLiteral() { super(JsonElementTypes.NUMBER_LITERAL); }

    @Override public double getValue() {
      try {
        return Double.parseDouble(getText());
      }
      catch (NumberFormatException e) {
        // Unparsable text gives NaN here; IntelliJ calls parseDouble directly, so the
        // NumberFormatException escapes.
        return Double.NaN;
      }
    }
  }

  public static class BooleanLiteral extends JsonLiteralImpl implements JsonBooleanLiteral {
    public BooleanLiteral() { super(JsonElementTypes.BOOLEAN_LITERAL); }

    @Override public boolean getValue() { return getText().equals("true"); }
  }

  public static class NullLiteral extends JsonLiteralImpl implements JsonNullLiteral {
    public NullLiteral() { super(JsonElementTypes.NULL_LITERAL); }
  }
}
