/* Stand-in for the IDE host: a JSON file. */
package com.intellij.json.psi.impl;

import com.intellij.json.JsonElementTypes;
import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonValue;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonFileImpl extends PsiFileImpl implements JsonFile {
  public JsonFileImpl(@NotNull FileViewProvider viewProvider) { super(JsonElementTypes.FILE, viewProvider, JsonLanguage.INSTANCE); }

  /**
   * Parsed by the Jackson-based tree builder; IntelliJ runs its JSON lexer and grammar parser.
   */
  @Override protected void parse(@NotNull String text) { JsonTreeBuilder.build(this, text); }

  @Override public @Nullable JsonValue getTopLevelValue() {
    for (TreeElement child : children()) if (child instanceof JsonValue) return (JsonValue)child;
    return null;
  }

  @Override public String toString() { return "JsonFile: " + getName(); }
}
