/* Stand-in for the IDE host: a YAML alias ("*name"). */
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.psi.YAMLAlias;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

public class YAMLAliasImpl extends YAMLValueImpl implements YAMLAlias {
  public YAMLAliasImpl() { super(YAMLElementTypes.ALIAS_NODE); }

  @Override public @NotNull String getAliasName() {
    String text = getText().trim();
    return text.startsWith("*") ? text.substring(1) : text;
  }

  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitAlias(this); }
}
