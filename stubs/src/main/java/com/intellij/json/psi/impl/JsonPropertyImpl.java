/* Stand-in for the IDE host: a property of a JSON object: the name (a string literal), a colon, the value. */
package com.intellij.json.psi.impl;

import com.intellij.json.JsonElementTypes;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class JsonPropertyImpl extends JsonPsiElementImpl implements JsonProperty {
  public JsonPropertyImpl() { super(JsonElementTypes.PROPERTY); }

  @Override public @NotNull JsonValue getNameElement() { return childrenOfType(JsonValue.class).get(0); }

  @Override public @Nullable JsonValue getValue() {
    List<JsonValue> values = childrenOfType(JsonValue.class);
    return values.size() > 1 ? values.get(1) : null;
  }

  @Override public @NotNull String getName() {
    JsonValue name = getNameElement();
    return name instanceof JsonStringLiteral ? ((JsonStringLiteral)name).getValue() : name.getText();
  }

  @Override public PsiElement setName(@NotNull String name) {
    JsonValue nameElement = getNameElement();
    // A name that is not a string literal stays unchanged; IntelliJ replaces the name element with
    // a new string literal.
    if (nameElement instanceof JsonStringLiteral) ElementManipulators.handleContentChange(nameElement, name);
    return this;
  }

  @Override public int getTextOffset() { return getNameElement().getTextRange().getStartOffset(); }
}
