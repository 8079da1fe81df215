/* Stand-in for the IDE host: a YAML alias ("*name"). */
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;

public interface YAMLAlias extends YAMLValue {
  @NotNull String getAliasName();
}
