/* Stand-in for the IDE host: a flow sequence ("[a, b]"). */
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.yaml.YAMLElementTypes;

public class YAMLArrayImpl extends YAMLSequenceImpl {
  public YAMLArrayImpl() { super(YAMLElementTypes.ARRAY); }
}
