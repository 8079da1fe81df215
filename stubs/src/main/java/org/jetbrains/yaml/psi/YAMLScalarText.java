/* Stand-in for the IDE host: a folded block scalar (">"). */
package org.jetbrains.yaml.psi;

public interface YAMLScalarText extends YAMLBlockScalar { }
