/* Stand-in for the IDE host: one item of a YAML sequence. */
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface YAMLSequenceItem extends YAMLPsiElement {
  @Nullable YAMLValue getValue();
  /** The key-values of the item's value when it is a mapping. */
  @NotNull Collection<YAMLKeyValue> getKeysValues();
  int getItemIndex();
}
