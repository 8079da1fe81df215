/* Stand-in for the IDE host: the base of the composite elements of a JSON tree. */
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class JsonPsiElementImpl extends CompositePsiElement implements JsonElement {
  protected JsonPsiElementImpl(@NotNull IElementType type) { super(type); }

  protected <T> @NotNull List<T> childrenOfType(@NotNull Class<T> type) {
    List<T> result = new ArrayList<>();
    for (TreeElement child : children()) if (type.isInstance(child)) result.add(type.cast(child));
    return result;
  }

  @Override public String toString() { return getClass().getSimpleName().replace("Impl", ""); }
}
