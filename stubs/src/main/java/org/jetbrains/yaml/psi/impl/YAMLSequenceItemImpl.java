/* Stand-in for the IDE host: an item of a YAML sequence ("- value" in a block sequence). */
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.psi.*;

import java.util.Collection;
import java.util.Collections;

public class YAMLSequenceItemImpl extends YAMLPsiElementImpl implements YAMLSequenceItem {
  public YAMLSequenceItemImpl() { super(YAMLElementTypes.SEQUENCE_ITEM); }

  @Override public @Nullable YAMLValue getValue() { return childOfType(YAMLValue.class); }

  @Override public @NotNull Collection<YAMLKeyValue> getKeysValues() {
    YAMLValue value = getValue();
    return value instanceof YAMLMapping ? ((YAMLMapping)value).getKeyValues() : Collections.emptyList();
  }

  @Override public int getItemIndex() {
    if (getParent() instanceof YAMLSequence) return ((YAMLSequence)getParent()).getItems().indexOf(this);
    return 0;
  }

  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitSequenceItem(this); }
}
