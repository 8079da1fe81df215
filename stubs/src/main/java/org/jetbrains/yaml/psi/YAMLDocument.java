/* Stand-in for the IDE host: one YAML document of a file. */
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.Nullable;

public interface YAMLDocument extends YAMLPsiElement {
  @Nullable YAMLValue getTopLevelValue();
}
