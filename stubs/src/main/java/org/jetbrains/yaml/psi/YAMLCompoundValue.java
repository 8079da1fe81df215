/* Stand-in for the IDE host: a YAML node with parts: a mapping or a sequence. */
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;

public interface YAMLCompoundValue extends YAMLValue {
  @NotNull String getTextValue();
}
