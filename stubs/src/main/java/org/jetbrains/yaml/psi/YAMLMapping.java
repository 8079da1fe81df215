/* Stand-in for the IDE host: a YAML mapping: key-value pairs. */
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface YAMLMapping extends YAMLCompoundValue {
  @NotNull Collection<YAMLKeyValue> getKeyValues();
  @Nullable YAMLKeyValue getKeyValueByKey(@NotNull String keyText);
  /** Sets the value of the key of [keyValue] if the mapping has it, else adds [keyValue] at the end. */
  void putKeyValue(@NotNull YAMLKeyValue keyValue);
}
