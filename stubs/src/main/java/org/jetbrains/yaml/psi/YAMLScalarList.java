/* Stand-in for the IDE host: a literal block scalar ("|"). */
package org.jetbrains.yaml.psi;

public interface YAMLScalarList extends YAMLBlockScalar { }
