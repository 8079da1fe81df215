/* Stand-in for the IDE host: an item of a YAML sequence ("- value" in a block sequence). */
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.psi.*;

public class YAMLSequenceItemImpl extends YAMLPsiElementImpl implements YAMLSequenceItem {
  public YAMLSequenceItemImpl() { super(YAMLElementTypes.SEQUENCE_ITEM); }

  @Override public @Nullable YAMLValue getValue() { return childOfType(YAMLValue.class); }

  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitSequenceItem(this); }
}
