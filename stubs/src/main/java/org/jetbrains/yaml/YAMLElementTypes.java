/* Stand-in for the IDE host: the composite elements of a YAML tree. */
package org.jetbrains.yaml;

import com.intellij.psi.tree.TokenSet;

public interface YAMLElementTypes {
  /**
   * FILE is a plain element type in this stub; in the YAML plugin it is a file element type.
   */
  YAMLElementType FILE = new YAMLElementType("FILE");
  YAMLElementType DOCUMENT = new YAMLElementType("DOCUMENT");
  YAMLElementType KEY_VALUE_PAIR = new YAMLElementType("KEY_VALUE_PAIR");
  YAMLElementType MAPPING = new YAMLElementType("MAPPING");
  YAMLElementType HASH = new YAMLElementType("HASH");
  YAMLElementType SEQUENCE = new YAMLElementType("SEQUENCE");
  YAMLElementType ARRAY = new YAMLElementType("ARRAY");
  YAMLElementType SEQUENCE_ITEM = new YAMLElementType("SEQUENCE_ITEM");
  YAMLElementType COMPOUND_VALUE = new YAMLElementType("COMPOUND_VALUE");
  YAMLElementType SCALAR_PLAIN_VALUE = new YAMLElementType("SCALAR_PLAIN_VALUE");
  YAMLElementType SCALAR_QUOTED_STRING = new YAMLElementType("SCALAR_QUOTED_STRING");
  YAMLElementType SCALAR_LIST_VALUE = new YAMLElementType("SCALAR_LIST_VALUE");
  YAMLElementType SCALAR_TEXT_VALUE = new YAMLElementType("SCALAR_TEXT_VALUE");
  YAMLElementType ALIAS_NODE = new YAMLElementType("ALIAS_NODE");
  YAMLElementType ANCHOR_NODE = new YAMLElementType("ANCHOR_NODE");

  TokenSet SCALAR_VALUES = TokenSet.create(SCALAR_PLAIN_VALUE, SCALAR_QUOTED_STRING, SCALAR_LIST_VALUE, SCALAR_TEXT_VALUE);
  TokenSet CONTAINERS = TokenSet.create(MAPPING, HASH, SEQUENCE, ARRAY, COMPOUND_VALUE);
}
