/* Stand-in for the IDE host: a YAML mapping (block or flow). */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

public abstract class YAMLMappingImpl extends YAMLCompoundValueImpl implements YAMLMapping {
  protected YAMLMappingImpl(@NotNull IElementType type) { super(type); }

  @Override public @NotNull List<YAMLKeyValue> getKeyValues() {
    List<YAMLKeyValue> result = new ArrayList<>();
    for (TreeElement child : children()) if (child instanceof YAMLKeyValue) result.add((YAMLKeyValue)child);
    return result;
  }

  @Override public @Nullable YAMLKeyValue getKeyValueByKey(@NotNull String keyText) {
    for (TreeElement child : children()) {
      if (child instanceof YAMLKeyValue && keyText.equals(((YAMLKeyValue)child).getKeyText())) return (YAMLKeyValue)child;
    }
    return null;
  }

  @Override public void putKeyValue(@NotNull YAMLKeyValue keyValue) {
    YAMLKeyValue existing = getKeyValueByKey(keyValue.getKeyText());
    // A pair with the same key text keeps its own key node and only gets the new value, or loses
    // its value. IntelliJ's mapping replaces the whole existing pair with the given one.
    if (existing != null) {
      YAMLValue value = keyValue.getValue();
      if (value != null) existing.setValue(value);
      else {
        YAMLValue old = existing.getValue();
        if (old != null) old.delete();
      }
      return;
    }
    addKeyValue(keyValue);
  }

  /** Adds [keyValue] at the end of this mapping, on a line of its own. */
  protected abstract void addKeyValue(@NotNull YAMLKeyValue keyValue);

  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitMapping(this); }
}
