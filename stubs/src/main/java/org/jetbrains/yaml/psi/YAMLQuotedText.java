/* Stand-in for the IDE host: a quoted YAML scalar. */
package org.jetbrains.yaml.psi;

public interface YAMLQuotedText extends YAMLScalar {
}
