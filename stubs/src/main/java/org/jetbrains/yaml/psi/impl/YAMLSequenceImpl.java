/* Stand-in for the IDE host: a YAML sequence (block or flow). */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

public abstract class YAMLSequenceImpl extends YAMLCompoundValueImpl implements YAMLSequence {
  protected YAMLSequenceImpl(@NotNull IElementType type) { super(type); }

  @Override public @NotNull List<YAMLSequenceItem> getItems() {
    List<YAMLSequenceItem> result = new ArrayList<>();
    for (TreeElement child : children()) if (child instanceof YAMLSequenceItem) result.add((YAMLSequenceItem)child);
    return result;
  }

  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitSequence(this); }
}
