/* Stand-in for the IDE host: a plain (unquoted) YAML scalar. */
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.yaml.YAMLElementTypes;

public class YAMLPlainTextImpl extends YAMLScalarImpl {
  public YAMLPlainTextImpl() { super(YAMLElementTypes.SCALAR_PLAIN_VALUE); }
}
