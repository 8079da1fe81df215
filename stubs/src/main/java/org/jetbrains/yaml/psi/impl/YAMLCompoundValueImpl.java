/* Stand-in for the IDE host: a YAML node with parts; also the empty value that new sequence items get. */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.psi.YAMLCompoundValue;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

public class YAMLCompoundValueImpl extends YAMLValueImpl implements YAMLCompoundValue {
  public YAMLCompoundValueImpl() { this(YAMLElementTypes.COMPOUND_VALUE); }
  protected YAMLCompoundValueImpl(@NotNull IElementType type) { super(type); }

  @Override public @NotNull String getTextValue() { return getText(); }
  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitCompoundValue(this); }
}
