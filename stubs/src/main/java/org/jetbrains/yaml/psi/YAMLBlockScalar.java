/* Stand-in for the IDE host: a block YAML scalar ("|" or ">"). */
package org.jetbrains.yaml.psi;

import com.intellij.openapi.util.Key;

public interface YAMLBlockScalar extends YAMLScalar {
  /** Set on a file injected into a block scalar: its trailing line breaks belong to its text. */
  Key<Boolean> FORCE_KEEP_CHOMPING = Key.create("FORCE_KEEP_CHOMPING");
}
